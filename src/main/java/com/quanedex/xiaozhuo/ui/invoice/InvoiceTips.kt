/*
 * Tip block nested in InvoiceData, with a title, title image and description.
 */
package com.quanedex.xiaozhuo.ui.invoice

data class InvoiceTips(
    val tips_desc: String,
    val tips_title: String,
    val tips_title_image: String
)
