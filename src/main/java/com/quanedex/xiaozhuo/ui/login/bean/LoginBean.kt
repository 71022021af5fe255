/*
 * Wraps a LoginData payload with an error code and a message, each nullable.
 */
package com.quanedex.xiaozhuo.ui.login.bean

data class LoginBean (
    var data: LoginData? = null,
	var error_code: Int? = null,
	var message: String? = null
)
