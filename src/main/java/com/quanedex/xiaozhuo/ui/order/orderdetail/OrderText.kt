/*
 * Immutable value holding a title, text, a TitleDesc and integer bold and text_type.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class OrderText(
    val bold: Int,
    val text: String,
    val text_type: Int,
    val title: String,
    val title_desc: TitleDesc
)
