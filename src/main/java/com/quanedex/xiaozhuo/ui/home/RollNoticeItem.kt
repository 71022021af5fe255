/*
 * Notice text, button label, link type and link value, each defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.home

data class RollNoticeItem(
    var alert_desc: String? = null,
    var button_text: String? = null,
    var link_type: Int? = null,
    var link_value: String? = null
)
