/*
 * Response wrapper holding the data payload beside error_code and message.
 */
package com.quanedex.xiaozhuo.ui.topicnotify

data class TopicNotifyBean(
    var data: TopicNotifyData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
