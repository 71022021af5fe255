/*
 * Holds one delivery option's fees, labels, icon and selected flag in read-only properties.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class Option(
    val estimated_days: String,
    val eta_label: String,
    val express_fee: Int,
    val express_fee_desc: String,
    val freight: Int,
    val icon: String,
    val is_identify: Int,
    val name: String,
    val path_id: String,
    val selected: Boolean,
    val send_desc: String,
    val tariff: Int,
    val type: String
)
