package com.quanedex.xiaozhuo.ui.login.bean

/**
 * Description:登录信息返回bean
 */
data class LoginInformationBean(
    //返回数据
    var data: LoginInfoData? = null,
    //错误代码
    var error_code: Int? = null,
    //文字提示
    var message: String? = null
)
