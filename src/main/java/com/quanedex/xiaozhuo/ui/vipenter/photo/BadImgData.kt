/*
 * Holds a description text with a required, non-null list of Img entries.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class BadImgData(
    val desc: String,
    val list: List<Img>
)
