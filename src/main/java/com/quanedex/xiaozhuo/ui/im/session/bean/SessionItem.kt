package com.quanedex.xiaozhuo.ui.im.session.bean

/**
 * Every field is optional; msg_num falls back to 0 when omitted.
 */
data class SessionItem(
	var account_id: Long? = null,
	var account_info: AccountInfo? = null,
	var msg: Msg? = null,
	var msg_num: Int = 0
)
