/*
 * Holds a required list of InterestContent groups, plus optional title and is_show values.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class Interest(
    var is_show: Int? = null,
    var list: List<InterestContent>,
    var title: String? = null
)
