/*
 * Models one reminder entry, with property names matching its JSON keys.
 */
package com.quanedex.xiaozhuo.ui.topicnotify

/**
 * target_info, rolling_to_comment and personal_link have no defaults, so construction requires
 * them.
 */
data class TopicNotify(
    var content: String? = null,
    var is_read: Int? = null,
    var msg_id: String? = null,
    var reply_account_info: ReplyAccountInfo? = null,
    var time: String? = null,
    var time_text: String? = null,
    var target_info: TargetInfo,        //目标信息
    var rolling_to_comment: Int,
    var trigger_account_info: TriggerAccountInfo? = null,
    val personal_link: String
)
