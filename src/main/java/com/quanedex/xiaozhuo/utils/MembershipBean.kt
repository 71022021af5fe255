/*
 * Holds a membership response: a Data payload, an error_code and a message, all nullable.
 */
package com.quanedex.xiaozhuo.utils

data class MembershipBean(
    var data: Data? = null,
    var error_code: Int? = null,
    var message: String? = null
)
