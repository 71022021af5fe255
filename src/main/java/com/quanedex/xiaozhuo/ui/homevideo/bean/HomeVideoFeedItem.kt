/*
 * Holds one home video feed entry as a mutable record: an author's account info, a description,
 * counts, statuses, icon URLs, share and jump details, and a nested item list. Every field except
 * isGuide is nullable and defaults to null, so an entry can be built empty and filled in later.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.ShareInfo

/**
 * equals, hashCode and copy cover every constructor field, so changing a var after the item is
 * used as a hash key changes its hash.
 */
data class HomeVideoFeedItem(
    var isGuide: Boolean = false,//是否引导条
    var account_info: AccountInfo? = null,
    var id: String? = null,
    var description: String? = null,//视频描述
    var like_num: String? = null,
    var like_status: Int? = null,
    var jump_type: Int? = null,
    var need_follow: Int? = null,
    var need_hi_five: Int? = null,
    var need_comment: Int? = null,
    var need_send_gift: Int? = null,
    var need_share: Int? = null,
    var jump_url: String? = null,
    var jump_image_info: JumpImageInfo? = null,
    var comment_num: String? = null,
    var comment_icon_url: String? = null,
    var gift_icon_url: String? = null,
    var is_me: Int? = null,
    var favorite_icon_url: String? = null,
    var follow_icon_url: String? = null,
    var un_follow_icon_url: String? = null,
    var follow_status: Int? = null,
    var un_favorite_icon_url: String? = null,
    var like_num_text: String? = null,
    var comment_num_text: String? = null,
    var report_link: String? = null,
    var share_icon_url: String? = null,
    var share_info: ShareInfo? = null,
    var hi_five_status: String? = null,

    var hi_five_num: String? = null,
    var hi_five_text: String? = null,
    var hi_five_image_info: String? = null,
    var un_hi_five_image_info: String? = null,

    var item_list: List<Item>? = null

)
