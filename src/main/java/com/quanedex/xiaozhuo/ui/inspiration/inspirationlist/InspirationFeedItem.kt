/*
 * Holds one entry of the inspiration feed: its author, content items, jump target, like, follow
 * and comment counters, an icon image for each action, and optional comments, friend data and
 * share info.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.ShareInfo

/**
 * Only height and textLine have defaults (0), so every other field must be passed. The var fields
 * can be changed in place, and since data class equals and hashCode cover every constructor
 * property, such changes alter equality.
 */
data class InspirationFeedItem(
    val account_info: AccountInfo,
    val description: String,
    val feed_type: Int,
    val id: String,
    val image_title: String,
    val is_jump: Int,
    val item_list: List<InspirationFeedContentItem>,
    val jump_type: Int,
    val jump_url: String,
    val stick_order: Int,
    val title: String,
    val detail_link: String,
    var like_status: Int,
    var like_num: Int,
    var like_num_text: String,
    var height: Int = 0,
    var textLine: Int = 0,
    var follow_status: Int,
    val favorite_image_info: ImageInfo,
    val un_favorite_image_info: ImageInfo,
    val follow_image_info: ImageInfo,
    val un_follow_image_info: ImageInfo,
    val comment_image_info: ImageInfo,
    val share_image_info: ImageInfo,
    val gift_image_info: ImageInfo,
    val more_image_info: ImageInfo,
    var comment_num: Int,
    val comment_num_text: String,
    val time_text: String,
    var comment_list: List<CommentItem>?,
    var friend_list: NewFriendData?,
    val share_info: ShareInfo?,
    val report_link: String
)
