package com.quanedex.xiaozhuo.ui.login.bean

/**
 * Description:退出登录bean
 */
data class LogoutBean(
    var data: Boolean? = null,
    var error_code: Int? = null,
    var message: String? = null
)
