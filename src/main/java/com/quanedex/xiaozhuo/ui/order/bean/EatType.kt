/*
 * Describes one eating option; the type and selection flag are nullable Ints, not Booleans.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class EatType(
    var eat_type: Int? = null,
    var eat_type_text: String? = null,
    var is_selected: Int? = null
)
