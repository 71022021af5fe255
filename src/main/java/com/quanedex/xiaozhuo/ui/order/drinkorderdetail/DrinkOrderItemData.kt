/*
 * Holds one item's goods and SKU ids, name, quantity, price, properties, link and nested image
 * info as immutable values.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

/**
 * The price is kept as a String rather than a number, and sku_image_info is the only nested type.
 */
data class DrinkOrderItemData(
    val after_sale_status_text: String,
    val item_id: String,
    val goods_id: Long,
    val goods_name: String,
    val shopping_quantity: Int,
    val sku_final_price: String,
    val sku_id: Long,
    val sku_image_info: DrinkSkuImageInfo,
    val sku_props: List<String>,
    val redirect_url: String,
)
