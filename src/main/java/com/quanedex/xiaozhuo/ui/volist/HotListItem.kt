/*
 * Immutable record for one goods entry: text fields, a few Int fields, a MainImage and a list of
 * string lists.
 */
package com.quanedex.xiaozhuo.ui.volist

/**
 * All eighteen properties are non-null, and as a data class it compares by value.
 */
data class HotListItem(
    val alert_text: String,
    val category_id: Int,
    val category_name: String,
    val goods_desc: String,
    val goods_detail_link: String,
    val goods_id: String,
    val goods_name: String,
    val goods_name_en: String,
    val goods_price: String,
    val goods_remark: String,
    val goods_repertory: String,
    val in_sale_time: Int,
    val is_top: Int,
    val main_image: MainImage,
    val remark: String,
    val sale_time: String,
    val sale_time_desc: String,
    val sale_time_list: List<List<String>>
)
