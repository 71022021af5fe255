/*
 * Pairs an optional UserData payload with an error code and message.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class UserBean(
    var data: UserData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
