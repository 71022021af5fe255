/*
 * Holds nullable title, content and button_text strings, each defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class PopDesc(
    var title: String? = null,
    var content: String? = null,
    var button_text: String? = null
)
