/*
 * Wraps a required mutable list of CommentItem with optional next, p, size and text total.
 */
package com.quanedex.xiaozhuo.ui.home

data class CommentBean(
    var list: MutableList<CommentItem>,
    var next: Int? = null,
    var p: Int? = null,
    var size: Int? = null,
    var total: String? = null
)
