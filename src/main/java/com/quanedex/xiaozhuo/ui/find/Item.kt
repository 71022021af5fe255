/*
 * Holds one feed entry's ids, time, type, value, and optional image and tag data; every field is
 * nullable and defaults to null.
 */
package com.quanedex.xiaozhuo.ui.find

data class Item(
    var ctime: String? = null,
    var feed_id: Int? = null,
    var has_tag: Int? = null,
    var id: Int? = null,
    var image_info: ImageInfo? = null,
    var item_type: Int? = null,
    var item_value: String? = null,
    var tag_image: String? = null,
    var tag_info: TagInfo? = null
)
