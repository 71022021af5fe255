/*
 * Search result list with tips and integer fields next, p, size, total.
 */
package com.quanedex.xiaozhuo.ui.search

data class NewSearchBean(
    val list: List<Search>,
    val next: Int,
    val p: Int,
    val size: Int,
    val tips: Tips,
    val total: Int
)
