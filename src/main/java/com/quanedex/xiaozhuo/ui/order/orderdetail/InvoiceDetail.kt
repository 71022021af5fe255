/*
 * Pairs a content title with its description, both non-null strings.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class InvoiceDetail(
    val content_desc: String,
    val content_title: String
)
