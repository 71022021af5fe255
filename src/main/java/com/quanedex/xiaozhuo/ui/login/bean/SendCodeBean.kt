package com.quanedex.xiaozhuo.ui.login.bean

/**
 * 发送验证码bean
 */
data class SendCodeBean(
    var data: Data? = null,
    var error_code: Int? = null,
    var message: String? = null
)
