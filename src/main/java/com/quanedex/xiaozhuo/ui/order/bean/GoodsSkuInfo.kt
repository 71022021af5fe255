/*
 * Holds a SKU's name, category, quantity, price, image and props, each mutable, nullable and null
 * by default.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class GoodsSkuInfo(
    var goods_name: String? = null,
    var category_name: String? = null,
    var quantity: Int? = null,
    var sku_image_info: ConfirmSkuImageInfo? = null,
    var sku_price: String? = null,
    var sku_props_list:  List<String>? = null
)
