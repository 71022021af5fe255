/*
 * Holds one recommended entry as plain data, with counts and statuses as strings and flags such as
 * the need_ fields as Int; only comment_num, hi_five_num and hi_five_status are var, so only they
 * can change in place.
 */
package com.quanedex.xiaozhuo.ui.search

/**
 * Generated equality and hashCode include the var fields, so updating a count changes how an
 * instance compares.
 */
data class Recommend(
    val comment_icon_url: String,
    var comment_num: String,
    val comment_num_text: String,
    val description: String,
    val gift_icon_url: String,
    val hi_five_image_info: String,
    var hi_five_num: String,
    var hi_five_status: String,
    val hi_five_text: String,
    val id: String,
    val is_me: Int,
    val item_list: List<Item>,
    val jump_image_info: List<Any>,
    val jump_type: Int,
    val jump_url: String,
    val like_num: String,
    val like_num_text: String,
    val like_status: Int,
    val need_comment: Int,
    val need_follow: Int,
    val need_hi_five: Int,
    val need_send_gift: Int,
    val need_share: Int,
    val report_link: String,
    val share_icon_url: String,
    val share_info: ShareInfo,
    val un_hi_five_image_info: String
)
