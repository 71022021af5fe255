/*
 * Data holder for one menu item's goods, category, pricing, stock, sale-time fields and main
 * image.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.ImageInfo

/**
 * Price and stock are kept as strings; sale_time_list is untyped Any.
 */
data class JuiceItem(
    val category_id: Int,
    val category_name: String,
    val goods_desc: String,
    val goods_id: String,
    val goods_name: String,
    val goods_price: String,
    val goods_remark: String,
    val goods_repertory: String,
    val in_sale_time: Int,
    val main_image: ImageInfo,
    val remark: String,
    val sale_time: String,
    val sale_time_desc: String,
    val sale_time_list: Any
)
