/*
 * Holds a required ImageBean list with optional texts and flags, of which only audit_notice is
 * read-only.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class Photograph(
    var is_show: Int? = null,
    var list: List<ImageBean>,
    var move_hint: String? = null,
    var placeholder: String? = null,
    var switch: Int? = null,
    val audit_notice: String? = null
)
