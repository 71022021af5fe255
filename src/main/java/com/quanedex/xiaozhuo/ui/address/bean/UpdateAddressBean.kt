/*
 * Response wrapper whose nullable data is an UpdateAddressData, plus code and message.
 */
package com.quanedex.xiaozhuo.ui.address.bean

data class UpdateAddressBean(
    var `data`: UpdateAddressData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
