/*
 * Wraps one nullable address_id string, and equality compares only that field.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class selfPickUpAddress(
    var address_id: String? = null
)
