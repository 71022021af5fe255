/*
 * Groups the product list with one banner, a title and a subtitle.
 */
package com.quanedex.xiaozhuo.ui.product

data class ProductBean(
    val product_list: List<Product>,
    val banner: Banner,
    val subtitle: String,
    val title: String
)
