/*
 * One tagged product's id, link, name, price and image, each nullable and defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.find

data class Tag(
    var goods_id: String? = null,
    var goods_link: String? = null,
    var goods_name: String? = null,
    var goods_price: String? = null,
    var image_id: String? = null,
    var image_info: ImageInfoX? = null
)
