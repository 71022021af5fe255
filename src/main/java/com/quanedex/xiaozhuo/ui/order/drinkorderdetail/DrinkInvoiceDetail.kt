/*
 * Immutable pair of non-null strings, content_title and content_desc, compared by value.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class DrinkInvoiceDetail(
        val content_desc: String,
        val content_title: String
)
