package com.quanedex.xiaozhuo.ui.im.session.bean

/**
 * list and total_not_read_count are required; paging fields may be null, has_more_unread defaults
 * false.
 */
data class SessionData(
	var friend_apply: FriendApply? = null,
	var size: Int? = null,
	var list: List<SessionItem>,
	var next: Int? = null,
	var offset: Int? = null,
	var topic_discuss: TopicDiscuss? = null,
	var total: Int? = null,
	var multi_publish: MultiPublish? = null,
	var has_more_unread: Boolean = false,
	var total_not_read_count: Int
)
