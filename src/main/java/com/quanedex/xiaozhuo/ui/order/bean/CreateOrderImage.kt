/*
 * Image record whose id, variants, width and height are all nullable Strings defaulting to null,
 * so any may be absent.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class CreateOrderImage(
    var image_height:String ? = null,
    var image_id:String ? = null,
    var image_middle:String ? = null,
    var image_original:String ? = null,
    var image_thumbnail:String ? = null,
    var image_width:String ? = null
)
