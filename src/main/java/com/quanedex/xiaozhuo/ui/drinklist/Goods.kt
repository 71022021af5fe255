/*
 * Immutable record of one goods entry holding text, integer and MainImage fields; equals, hashCode
 * and copy are generated from every field.
 */
package com.quanedex.xiaozhuo.ui.drinklist

/**
 * members_only is the only nullable field, and sale_time_list is typed Any, so it accepts any
 * non-null value.
 */
data class Goods(
    val category_id: Int,
    val category_name: String,
    val delivery: Int,
    val delivery_text: String,
    val goods_desc: String,
    val goods_name_en: String,
    val goods_id: String,
    val goods_detail_link: String,
    val goods_name: String,
    val goods_price: String,
    val goods_remark: String,
    val goods_repertory: String,
    val alert_text: String,
    val in_sale_time: Int,
    val is_top: Int,
    val main_image: MainImage,
    val cover_image: MainImage,
    val remark: String,
    val sale_time: String,
    val sale_time_desc: String,
    val sale_time_list: Any,
    val members_only: String?,
    val flower_pre_sell: String
)
