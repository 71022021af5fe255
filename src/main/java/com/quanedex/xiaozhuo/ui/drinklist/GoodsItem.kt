/*
 * Groups a list of Goods under one series, with its sort number and two titles.
 */
package com.quanedex.xiaozhuo.ui.drinklist

data class GoodsItem(
    val goods_list: List<Goods>,
    val series_type_sort: Int,
    val series_type_title: String,
    val series_type_title_en: String
)
