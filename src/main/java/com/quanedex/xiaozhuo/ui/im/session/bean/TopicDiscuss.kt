package com.quanedex.xiaozhuo.ui.im.session.bean

/**
 * not_read_count and time_text are required; the other fields may be null.
 */
data class TopicDiscuss(
	var newest_msg: String? = null,
	var not_read_count: Int,
	var time: String? = null,
	var time_text: String,
	var title: String? = null,
	var icon_url: String? = null
)
