/*
 * Pairs an AddressData payload with an error code and message, all nullable and null by default.
 */
package com.quanedex.xiaozhuo.ui.address.bean

data class AddressBean(
    var data: AddressData? = null,

    var error_code: Int? = null,

    var message: String? = null
)
