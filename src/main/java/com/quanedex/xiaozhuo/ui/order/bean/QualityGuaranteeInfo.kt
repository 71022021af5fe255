/*
 * An immutable image description with a display URL, a redirect URL and integer width and height,
 * all required.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class QualityGuaranteeInfo(
    val image_height: Int,
    val image_redirect_url: String,
    val image_url: String,
    val image_width: Int
)
