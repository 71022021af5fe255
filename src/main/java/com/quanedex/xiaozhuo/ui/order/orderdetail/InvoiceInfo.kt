/*
 * Holds invoice status texts, a URL and a list of InvoiceDetail entries; only invoice_id is
 * nullable.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class InvoiceInfo(
    val invoice_detail: List<InvoiceDetail>,
    val invoice_id: String?,
    val status: String,
    val status_text: String,
    val status_title: String,
    val success_text: String,
    val invoice_url: String
)
