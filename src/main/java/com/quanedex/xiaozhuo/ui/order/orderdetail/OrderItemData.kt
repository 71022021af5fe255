/*
 * Holds one order line: goods and SKU ids, name, quantity, price as text, image, properties and
 * redirect URL.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class OrderItemData(
        val after_sale_status_text: String,
        val item_id: String,
        val goods_id: Long,
        val goods_name: String,
        val shopping_quantity: Int,
        val sku_final_price: String,
        val sku_id: Long,
        val sku_image_info: SkuImageInfo,
        val sku_props: List<String>,
        val redirect_url:String
)
