package com.quanedex.xiaozhuo.ui.order.bean

/*sku 下的 image */
data class SkuDrinkImageInfo(
    var image_height: String? = null,
    var image_id: String? = null,
    var image_middle: String? = null,
    var image_original: String? = null,
    var image_thumbnail: String? = null,
    var image_width: String? = null

)
