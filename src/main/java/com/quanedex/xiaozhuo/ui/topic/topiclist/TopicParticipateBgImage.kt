/*
 * Image details for a topic; the adapter shows the image_middle URL.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

data class TopicParticipateBgImage(
    var image_height: String? = null,
    var image_id: String? = null,
    var image_middle: String? = null,
    var image_thumbnail: String? = null,
    var image_width: String? = null
)
