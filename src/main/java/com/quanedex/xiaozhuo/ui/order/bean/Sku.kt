/*
 * Holds one SKU's product, pricing, stock and image details as an immutable value with no logic.
 */
package com.quanedex.xiaozhuo.ui.order.bean

/**
 * Every property is non-null with no default, so all must be supplied; prices are Double while
 * quantity and stock stay String.
 */
data class Sku(
    val art_no: String,
    val brand_name: String,
    val color_name: String,
    val currency_unit: String,
    val current_price: Double,
    val departure_name: String,
    val goods_desc: String,
    val goods_icons: List<String>,
    val goods_id: String,
    val goods_name: String,
    val main_image: MainImage,
    val original_price: Double,
    val price_desc: String,
    val producing_area: String,
    val quality: String,
    val quality_unit: String,
    val quantity: String,
    val root_category_name: String,
    val shopping_quantity: String,
    val size_name: String,
    val sku_final_price: Double,
    val sku_final_price_cny: Double,
    val sku_id: String,
    val sku_list_price_cny: Double,
    val stock: String,
    val store_type: String,
    val use_transprot: String
)
