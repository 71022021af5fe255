/*
 * Arrival-time selection data; list has no default, so every caller must pass one, while the other
 * fields default to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class PanArriveTimeInfo(
    var title: String? = null,
    var is_show : Int ?= null,
    var select_title : String ?= null,
    var select_button_text : String ?= null,
    var list : MutableList<TimeItem>
)
