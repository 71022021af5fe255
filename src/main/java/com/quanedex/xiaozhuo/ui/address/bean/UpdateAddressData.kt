/*
 * Response payload holding one nullable count, used as UpdateAddressBean's data.
 */
package com.quanedex.xiaozhuo.ui.address.bean

data class UpdateAddressData(
    var count: Int? = null
)
