/*
 * Pairs one image with a link address for a single banner entry.
 */
package com.quanedex.xiaozhuo.ui.product

data class Banner(
    val image: Image,
    val url: String
)
