/*
 * Nullable quantity and sku_id paired with an optional CreateOrderImage, each defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class Valid(
    var quantity: Int? =null,
    var sku_id: String? = null,
    var sku_image_info: CreateOrderImage? = null
)
