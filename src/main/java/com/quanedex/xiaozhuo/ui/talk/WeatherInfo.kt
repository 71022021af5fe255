/*
 * An image reference: its URL with integer width and height.
 */
package com.quanedex.xiaozhuo.ui.talk

data class WeatherInfo(val height: Int, val image_url: String, val width: Int)
