/*
 * A tag offered for selection; id and is_selected may be absent.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tag

data class PlatformTag(
    var id: Int? = null,
    var is_selected: Int? = null,
    var tag_name: String
)
