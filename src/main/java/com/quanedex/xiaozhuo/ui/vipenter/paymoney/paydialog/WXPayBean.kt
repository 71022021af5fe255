/*
 * Holds the WeChat order fields parsed from the recharge body, and payByWechat copies all of them
 * except appid into a PayReq.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog

data class WXPayBean(
    var appid: String? = null,
    var noncestr: String? = null,
    var `package`: String? = null,
    var partnerid: String? = null,
    var prepayid: String? = null,
    var sign: String? = null,
    var timestamp: String? = null
)
