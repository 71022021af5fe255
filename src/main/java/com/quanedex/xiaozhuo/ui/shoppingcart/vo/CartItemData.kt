/*
 * One cart line for a SKU; shopping_quantity and isChecked can be changed in place, and isChecked
 * starts false unless set.
 */
package com.quanedex.xiaozhuo.ui.shoppingcart.vo

data class CartItemData(
    val account_id: String,
    val goods_id: String,
    val goods_name: String,
    var shopping_quantity: Int,
    val sku_id: String,
    val sku_image: SkuImage?,
    val sku_price: String,
    val sku_props: List<String>,
    val sku_repertory: Int,
    val sku_status: String,
    var isChecked: Boolean = false,
    val goods_link: String
)
