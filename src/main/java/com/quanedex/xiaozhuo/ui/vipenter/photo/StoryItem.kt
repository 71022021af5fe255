/*
 * One selectable story tag, pairing a numeric id with its name.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class StoryItem(
    var id: Int? = null,
    var tag_name: String? = null
)
