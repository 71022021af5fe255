/*
 * Response envelope for enter info: payload, error code and message.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class VipEnterInfoBean(
    var data: VipEnterInfoData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
