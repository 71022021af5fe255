/*
 * Response wrapper holding an optional data payload, error code and message.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

data class TopicParticipateBean(
    var `data`: TopicParticipateData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
