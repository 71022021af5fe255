/*
 * Holds a single address_id string, which stays null unless a value is supplied.
 */
package com.quanedex.xiaozhuo.ui.address.bean

data class Data(
    var address_id: String? = null
)
