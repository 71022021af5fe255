/*
 * Image URL with integer width and height; every property is non-null and has no default.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class PhotographExampleItem(
     var height:Int,
     var image_url:String,
     var width:Int
)
