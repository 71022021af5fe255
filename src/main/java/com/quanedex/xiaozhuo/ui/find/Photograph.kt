/*
 * Pairs a title with a jump URL, both nullable strings defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.find

data class Photograph(
        var jump_url: String? = null,
        var title: String? = null
)
