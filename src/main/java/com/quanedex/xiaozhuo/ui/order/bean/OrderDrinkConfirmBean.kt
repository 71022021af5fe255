/*
 * Response envelope pairing the confirmation data with an error code and message, all defaulting
 * to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class OrderDrinkConfirmBean(
    var data: OrderDrinkConfirmData ?= null,
    var error_code: Int ?= null,
    var message: String ?= null
)
