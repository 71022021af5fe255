/*
 * Immutable pair of an image URL and its description, both required and non-null.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class Img(
    val image_desc: String,
    val image_url: String
)
