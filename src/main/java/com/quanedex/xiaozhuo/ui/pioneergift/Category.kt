/*
 * Pairs one category's image record with its url string.
 */
package com.quanedex.xiaozhuo.ui.pioneergift

data class Category(
    val image_info: ImageInfoX,
    val url: String
)
