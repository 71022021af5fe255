/*
 * Describes one topic image, with an id, three image variants, width and height kept as strings,
 * and an integer type.
 */
package com.quanedex.xiaozhuo.ui.talk

data class TopicImage(val image_height: String,
                      val image_id: String,
                      val image_middle: String,
                      val image_original: String,
                      val image_thumbnail: String,
                      val image_width: String,
                      val type: Int)
