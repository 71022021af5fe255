/*
 * Holds one drink SKU's name, price, image, props, quantity, stock and delivery texts, each
 * mutable, nullable and null by default.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class GoodsDrinkSkuInfo(
    var goods_name: String? = null,
    var not_support_delivery_text: String? = null,
    var invalid_delivery_text: String? = null,
    var quantity: Int? = null,
    var sku_repertory: Int? = null,
    var delivery: Int? = null,
    var sku_image_info: SkuDrinkImageInfo? = null,
    var sku_price: String? = null,
    var sku_id: String? = null,
    var sku_props_list:  List<String>? = null,
)
