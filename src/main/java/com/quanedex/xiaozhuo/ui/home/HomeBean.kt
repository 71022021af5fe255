/*
 * Parsed reply of the home index call: payload, error code, message.
 */
package com.quanedex.xiaozhuo.ui.home

data class HomeBean(
    var data: Data? = null,
    var error_code: Int? = null,
    var message: String? = null
)
