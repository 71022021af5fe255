/*
 * Top-level response of getTopic, holding the Data payload plus error_code and message, all
 * nullable.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

data class TopicBean(
    var data: Data? = null,
    var error_code: Int? = null,
    var message: String? = null
)
