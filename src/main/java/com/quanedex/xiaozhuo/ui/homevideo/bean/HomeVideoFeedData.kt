/*
 * Requires a mutable item list; next, p, size, time and total default to null.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class HomeVideoFeedData(
    var list: MutableList<HomeVideoFeedItem>,
    var next: Int? = null,
    var p: Int? = null,
    var size: Int? = null,
    var time: String? = null,
    var total: Int? = null
)
