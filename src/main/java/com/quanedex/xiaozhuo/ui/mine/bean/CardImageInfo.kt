/*
 * Holds an image URL with its height and width; every field may be null.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class CardImageInfo(
        var height: Int? = null,
        var width: Int? = null,
        var image_url: String? = null
)
