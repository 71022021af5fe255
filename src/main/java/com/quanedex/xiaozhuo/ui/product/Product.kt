/*
 * Pairs a product's image with the link its list item opens.
 */
package com.quanedex.xiaozhuo.ui.product

data class Product(
    val image: Image,
    val url: String
)
