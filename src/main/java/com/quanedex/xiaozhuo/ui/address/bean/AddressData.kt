/*
 * Holds a mutable list of AddressItem, the only field needing a value at construction, plus four
 * optional integers.
 */
package com.quanedex.xiaozhuo.ui.address.bean

data class AddressData(
    var list: MutableList<AddressItem>,

    var next: Int? = null,

    var p: Int? = null,

    var size: Int? = null,

    var total: Int? = null
)
