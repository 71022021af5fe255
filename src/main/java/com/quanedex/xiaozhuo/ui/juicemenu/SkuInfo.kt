/*
 * Describes one SKU, with its goods, image, property list, stock, status and shopping cart
 * settings.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.ImageInfo

/**
 * The price is kept as a String, and stock, count, goods name, shop id and cart type can be
 * changed after construction.
 */
data class SkuInfo(
    val goods_id: String,
    val sku_final_price: String,
    val sku_id: String,
    val sku_image: ImageInfo,
    val sku_props_list: List<SkuProps>,
    var sku_repertory: Int,
    val sku_status: Int,
    var goods_name:String,
    var shop_id:String?,
    var sku_count:Int,
    var shopping_cart_type:Int)
