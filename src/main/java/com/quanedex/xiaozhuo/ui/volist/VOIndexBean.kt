/*
 * VO index response: categories, optional name and bottom, required top section.
 */
package com.quanedex.xiaozhuo.ui.volist

import com.quanedex.xiaozhuo.ui.pioneergift.Category

data class VOIndexBean(
    val bottom_info: BottomInfo?,
    val category_list: List<Category>,
    val category_name: String?,
    val top_info: TopInfo
)
