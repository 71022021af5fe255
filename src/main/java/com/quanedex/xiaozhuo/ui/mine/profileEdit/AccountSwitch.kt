/*
 * Setting entry keyed by field; value, title and sub_title may be null.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class AccountSwitch(
    var field: String,
    var sub_title: String? = null,
    var value: Int? = null,
    var title: String? = null
)
