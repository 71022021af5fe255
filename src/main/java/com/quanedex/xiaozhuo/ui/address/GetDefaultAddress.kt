/*
 * Holds a default-address response: payload, error code and message, all nullable.
 */
package com.quanedex.xiaozhuo.ui.address

data class GetDefaultAddress(
    var data: DefaultAddressData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
