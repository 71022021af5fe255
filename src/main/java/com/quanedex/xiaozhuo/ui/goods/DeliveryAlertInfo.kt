/*
 * Carries three strings: a title, a description and confirm text.
 */
package com.quanedex.xiaozhuo.ui.goods

data class DeliveryAlertInfo(
    val title: String,
    val desc: String,
    val confirm_text: String
)
