/*
 * Pairs a required title with a non-null list of Option entries; neither field has a default.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class ExpressInfo(
    val options: List<Option>,
    val title: String
)
