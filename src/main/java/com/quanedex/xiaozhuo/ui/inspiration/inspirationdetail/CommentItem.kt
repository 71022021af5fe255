/*
 * Holds one comment's data, including its nested replies of the same type, and the author and
 * reply-target details shown with it.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

/**
 * The like count, its text, the like status and feed_id are var, so they can change in place after
 * construction. Because data-class equality and hashCode include these fields, changing them also
 * changes equality. replies may be null.
 */
data class CommentItem(
    val account_id: String,
    val avatar: String,
    val content: String,
    val create_time: String,
    val extra: Extra,
    val id: String,
    val job: String,
    var like_num: Int,
    var like_num_text: String,
    var like_status: String,
    val nick_name: String,
    val page_info: String,
    val position: String,
    val replies: MutableList<CommentItem>?,
    val replies_count: Int,
    val reply_account_id: String,
    val reply_id: String,
    val status: String,
    val to_reply_account_id: String,
    val to_reply_avatar: String,
    val to_reply_job: String,
    val to_reply_nick_name: String,
    val to_reply_position: String,
    val topic_id: String,
    var feed_id: String,
    val time_text:String,
    val personal_link:String,
    val report_link: String
)
