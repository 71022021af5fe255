/*
 * Mutable alert text fields, all nullable and null by default, so an empty instance is valid.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class DeliveryAlertInfo(
    var desc: String? = null,
    var title: String? = null,
    var button_text: String? = null
)
