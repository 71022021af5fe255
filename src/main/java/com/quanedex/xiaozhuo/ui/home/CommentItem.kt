/*
 * Carries fifteen optional values for one CommentBean list entry, and every property defaults to
 * null, so an instance can be built with none.
 */
package com.quanedex.xiaozhuo.ui.home

data class CommentItem(
    var account_id: String? = null,
    var avatar: String? = null,
    var content: String? = null,
    var image_info: ImageInfo? = null,
    var nick_name: String? = null,
    var link: String? = null,
    var relation_id: String? = null,
    var personal_link: String? = null,
    var relation_type: Int? = null,
    var replay_nick_name: String? = null,
    var reply_account_id: String? = null,
    var thread_id: Int? = null,
    var time_text: String? = null,
    var target_url: String? = null,
    var jump_url: String? = null
)
