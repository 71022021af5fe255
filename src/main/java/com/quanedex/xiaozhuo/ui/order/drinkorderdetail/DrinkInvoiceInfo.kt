/*
 * Holds a drink order's invoice data, carried as invoice_info in DrinkOrderDetailData.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

/**
 * invoice_id is the only nullable field here.
 */
data class DrinkInvoiceInfo(
        val invoice_detail: List<DrinkInvoiceDetail>,
        val invoice_id: String?,
        val status: String,
        val status_text: String,
        val status_title: String,
        val success_text: String,
        val invoice_url: String
)
