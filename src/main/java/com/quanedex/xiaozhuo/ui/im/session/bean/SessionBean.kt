package com.quanedex.xiaozhuo.ui.im.session.bean

/**
 * Response wrapper whose data is required; error_code and message default to null.
 */
data class SessionBean(
	var data: SessionData,
	var error_code: Int? = null,
	var message: String? = null
)
