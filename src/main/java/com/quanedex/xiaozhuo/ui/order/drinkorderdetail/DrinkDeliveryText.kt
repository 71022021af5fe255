/*
 * Immutable, non-null fields: two ints, text and title strings, and two nested objects.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class DrinkDeliveryText(
        val bold: Int,
        val text: String,
        val text_type: Int,
        val title: String,
        val transporter_info: TransporterInfo,
        val title_desc: DrinkTitleDesc
)
