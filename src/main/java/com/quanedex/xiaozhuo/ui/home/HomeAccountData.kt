/*
 * Holds a HomeAccountItem list with integer next, p, size and total, all nullable.
 */
package com.quanedex.xiaozhuo.ui.home

data class HomeAccountData(
    var list: List<HomeAccountItem>? = null,
    var next: Int? = null,
    var p: Int? = null,
    var size: Int? = null,
    var total: Int? = null
)
