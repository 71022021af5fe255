/*
 * Non-null alert content: id, title, top and bottom text, button text and URL, image and
 * close-icon details, plus an integer show_close_icon.
 */
package com.quanedex.xiaozhuo.ui.freeadmission

data class MemberActionAlert(
    val bottom_desc: String,
    val button_text: String,
    val button_url: String,
    val close_icon_info: CloseIconInfo,
    val id: String,
    val image_info: ImageInfo,
    val show_close_icon: Int,
    val title: String,
    val top_desc: String
)
