/*
 * Image URL with width and height, each nullable and defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class CoinImage(
		var image_height: Int? = null,
		var image_url: String? = null,
		var image_width: Int? = null
)
