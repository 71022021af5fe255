/*
 * Holds account profile fields: account_id is a nullable Long, and every other field is a nullable
 * String defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.login.bean

data class LoginInfoData (
    var account_id: Long? = null,
	var account_type: String? = null,
	var avatar: String? = null,
	var bind_wechat: String? = null,
	var birthday: String? = null,
	var company: String? = null,
	var hometown: String? = null,
	var job: String? = null,
	var member_status: String? = null,
	var mobile: String? = null,
	var nick_name: String? = null
)
