/*
 * Holds an optional mutable list of arrival-time items plus nullable text fields; every property
 * defaults to null, so an empty instance can be built.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class PlanArriveTimeInfo(
    var list: MutableList<PlanArriveTimeInfoItem>? = null,
    var placeholder: String? = null,
    var select_button_text: String? = null,
    var select_title: String? = null,
    var title: String? = null
)
