package com.quanedex.xiaozhuo.ui.login.bean

/**
 * Description: 微信返回bean
 */
data class WXTokenBean(
    var access_token: String = "",
    var expires_in: Int = 0,    //接口调用凭证access_token的有效期
    var openid: String = "",    //用户唯一标识
    var refresh_token: String = "",    //用户刷新access_token
    var scope: String = "",    //授权范围
    var unionid: String = ""    //只有在用户将公众号绑定到微信开放平台帐号后，才会出现该字段。
)
