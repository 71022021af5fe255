/*
 * Width, height and image URL of a close icon, all required and non-null.
 */
package com.quanedex.xiaozhuo.ui.freeadmission

data class CloseIconInfo(
    val height: Int,
    val image_url: String,
    val width: Int
)
