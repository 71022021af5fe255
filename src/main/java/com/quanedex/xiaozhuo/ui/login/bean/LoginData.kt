/*
 * Carries an access token, an account id and a mobile, all as nullable strings.
 */
package com.quanedex.xiaozhuo.ui.login.bean

data class LoginData (
    var xz_access_token: String? = null,
	var account_id: String? = null,
    var mobile: String? = null
)
