/*
 * Groups a titled list of categories, with a second title field.
 */
package com.quanedex.xiaozhuo.ui.pioneergift

data class PioneerGiftItem(
    val category_list: List<Category>,
    val category_type_title: String,
    val category_type_title_en: String
)
