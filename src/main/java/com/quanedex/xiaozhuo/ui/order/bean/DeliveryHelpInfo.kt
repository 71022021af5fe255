/*
 * Groups optional help text with nested ImageInfo and AlertInfo objects, each null until set.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class DeliveryHelpInfo(
    var help_text: String? = null,
    var help_image_info: ImageInfo? = null,
    var alert_info: AlertInfo? = null
)
