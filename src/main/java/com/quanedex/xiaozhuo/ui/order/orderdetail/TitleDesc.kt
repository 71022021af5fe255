/*
 * Pairs a required Icon and text with a title that may be null.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class TitleDesc(
    val icon: Icon,
    val text: String,
    val title: String?
)
