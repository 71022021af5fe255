/*
 * Holds a list of CommentItem values with four integer counters, two texts, and mutable topic_id
 * and comment_num.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

data class CommentItemData(
    val list: List<CommentItem>,
    val next: Int,
    val p: Int,
    val size: Int,
    val total: Int,
    val empty_text: String,
    val default_hint: String,
    var topic_id: String,
    var comment_num: Int,
)
