/*
 * Groups a titled, typed list of Tag entries, where every field may be null.
 */
package com.quanedex.xiaozhuo.ui.find

data class TagInfo(
    var tag_list: List<Tag>? = null,
    var tag_title: String? = null,
    var tag_type: Int? = null
)
