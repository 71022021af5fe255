/*
 * Carries the SKU response for one goods item. JuiceMenuViewModel caps the stock of each sku_info
 * entry at 99 before it publishes the data.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.ImageInfo

data class JuiceSkuData(
        val goods_id: String,
        val shop_id: String,
        val goods_price: String,
        val remark: String = "创造时间4 ~ 5年",
        val main_image: ImageInfo,
        val sku_info: List<SkuInfo>,
        val goods_name: String,
        val shopping_cart_type: Int
)
