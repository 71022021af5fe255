/*
 * Like HiFiveDialogBean, but holds HiFiveUserItem entries and adds a nullable PopDesc field.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class HiFiveUserBean(
    var list: MutableList<HiFiveUserItem>? = null,
    var next: Int? = null,
    var pop_desc: PopDesc? = null,
    var p: Int? = null,
    var size: Int? = null,
    var total: Int? = null
)
