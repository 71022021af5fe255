package com.quanedex.xiaozhuo.ui.vipenter.paymoney

/**
 * @param link_redirect_url 链接跳转url
 * @param link_text 链接文本
 * @param text 协议文本
 */

data class Agreement(
    var link_redirect_url: String,
    var link_text: String,
    var text: String
)
