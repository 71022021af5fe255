/*
 * Holds a popup image's URL and redirect URL, with its width and height stored as nullable
 * strings.
 */
package com.quanedex.xiaozhuo.utils

data class PopImage(
    var image_width: String? = null,
    var image_height: String? = null,
    var redirect_url: String? = null,
    var image_url: String? = null
)
