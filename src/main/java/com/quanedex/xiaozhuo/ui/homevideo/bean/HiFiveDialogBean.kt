/*
 * Holds a nullable HiFiveItemData list plus four nullable Int fields, all defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class HiFiveDialogBean(
    var list: MutableList<HiFiveItemData>? = null,
    var next: Int? = null,
    var p: Int? = null,
    var size: Int? = null,
    var total: Int? = null
)
