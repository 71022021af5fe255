/*
 * VO goods list response: the goods, the numbers p, next and size, a series title in two forms,
 * and optional top, bottom and share sections.
 */
package com.quanedex.xiaozhuo.ui.volist

import com.quanedex.xiaozhuo.ui.drinklist.Goods
import com.quanedex.xiaozhuo.ui.goods.ShareInfo

data class VOGoodsListBean(
    val bottom_info: BottomInfo?,
    val goods_list: List<Goods>,
    val next: Int,
    val p: Int,
    val series_type_title: String?,
    val series_type_title_en: String,
    val share_info: ShareInfo?,
    val size: Int,
    val top_info: TopInfo?
)
