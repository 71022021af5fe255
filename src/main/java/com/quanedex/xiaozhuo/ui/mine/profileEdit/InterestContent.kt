/*
 * Groups required Label entries under a required title and a tag_type integer.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class InterestContent(
    var list: List<Label>,
    var tag_type: Int,
    var title: String
)
