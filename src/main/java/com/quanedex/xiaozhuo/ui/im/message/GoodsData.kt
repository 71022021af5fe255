/*
 * Immutable value carrying one goods record: string fields for id, link, name, price and stock
 * text, a main_image ImageInfo, and an Int show_goods_repertory.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.util.iconutils.ImageInfo

data class GoodsData(
    val goods_link: String,
    val goods_id: String,
    val goods_name: String,
    val goods_price: String,
    val goods_repertory: String,
    val goods_repertory_text: String,
    val main_image: ImageInfo,
    val series_type: String,
    val series_type_text: String,
    val show_goods_repertory: Int
) {
}
