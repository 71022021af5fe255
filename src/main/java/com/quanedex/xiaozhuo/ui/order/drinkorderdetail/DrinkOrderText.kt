/*
 * Groups a text and title with Int bold and type fields and a nested DrinkTitleDesc.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class DrinkOrderText(
    val bold: Int,
    val text: String,
    val text_type: Int,
    val title: String,
    val title_desc: DrinkTitleDesc,
)
