/*
 * Holds one shop's SKU groups; groups is nullable and reassignable.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

data class HigoSkuOrderItem(
    val shop_id: String,
    var groups: MutableList<HigoSkuOrderItemSkus>?
)
