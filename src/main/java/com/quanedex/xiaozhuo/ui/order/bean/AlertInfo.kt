/*
 * Carries an alert's title, description and confirm text, all nullable.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class AlertInfo(
    var desc: String? = null,
    var title: String? = null,
    var confirm_text: String? = null
)
