/*
 * Same fields as CoinImage, but the generated equals checks the type, so instances never equal a
 * CoinImage.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class CoinImageX(
		var image_height: Int? = null,
		var image_url: String? = null,
		var image_width: Int? = null
)
