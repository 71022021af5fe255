/*
 * Holds the invoice detail that InvoiceModel.getInvoiceDetail returns and InvoiceViewModel
 * publishes: ids, file location, email, texts and nested tips.
 */
package com.quanedex.xiaozhuo.ui.invoice

data class InvoiceData(
    val buyer_email: String,
    val file_id: String,
    val file_path: String,
    val invoice_id: String,
    val invoice_tips: InvoiceTips,
    val pop_button_text: String,
    val pop_title_text: String,
    val save_button_text: String,
    val send_button_text: String,
    val tips_type: String,
    val top_title_text: String
)
