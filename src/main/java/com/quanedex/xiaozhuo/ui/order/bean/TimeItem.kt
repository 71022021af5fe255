/*
 * Selectable entry with a flag that starts false, plus nullable id and text.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class TimeItem(
        var isSelect: Boolean = false,
        var id: Int? = null,
        var text: String? = null) {

}
