/*
 * Holds one background image's id, its width and height as strings, and middle and thumbnail
 * variants.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

data class BgImage(
    var image_height: String? = null,
    var image_id: String? = null,
    var image_middle: String? = null,
    var image_thumbnail: String? = null,
    var image_width: String? = null
)
