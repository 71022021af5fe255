/*
 * Wraps a HomeAccountData payload with an error_code and message; each defaults to null.
 */
package com.quanedex.xiaozhuo.ui.home

data class HomeAccountBean(
    var data: HomeAccountData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
