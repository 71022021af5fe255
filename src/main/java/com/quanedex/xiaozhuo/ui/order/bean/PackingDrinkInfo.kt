/*
 * Packing fee, quantity and payable amount, with the money values kept as strings; every field
 * defaults to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class PackingDrinkInfo(
    var packing_fee: String?=null,
    var packing_quantity : Int ?= null,
    var title  : String ?= null,
    var desc : String ?= null,
    var payable_amount : String ?=null
)
