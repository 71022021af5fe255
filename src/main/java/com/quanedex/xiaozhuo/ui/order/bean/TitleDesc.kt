/*
 * Data holder for an optional Icon with text and title, all nullable.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class TitleDesc(
    var icon: Icon? =null,
    var text: String? = null,
    var title: String? =null

)
