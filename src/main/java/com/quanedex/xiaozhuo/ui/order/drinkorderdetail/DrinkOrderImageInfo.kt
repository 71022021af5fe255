/*
 * Holds an image URL together with its width and height.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class DrinkOrderImageInfo(
    val image_height: Int,
    val image_url: String,
    val image_width: Int)
