/*
 * One visiting account in VisitorData.list, with optional profile text and a RelationStatus.
 */
package com.quanedex.xiaozhuo.ui.visitor

import com.quanedex.xiaozhuo.ui.friendrequest.RelationStatus

/**
 * Only account_id, unread and personal_link lack defaults, so callers must pass them.
 */
data class Visitor(
    /**
     * 访客ID
     */
    var account_id: Long,

    /**
     * 用户头像
     */
    var avatar_path: String? = null,

    var company: String? = null,

    var job: String? = null,

    var nick_name: String? = null,

    var position: String? = null,

    var relation_status: RelationStatus? = null,

    var time_text: String? = null,

    var visit_time: String? = null,

    var unread: String,

    var personal_link: String
) {
}
