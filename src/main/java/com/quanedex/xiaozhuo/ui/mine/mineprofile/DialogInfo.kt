/*
 * Groups the title, name, description and button text with an ImageInfo, all non-null.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

data class DialogInfo(
    val title: String,
    val name: String,
    val desc: String,
    val button: String,
    val image_info: ImageInfo,
)
