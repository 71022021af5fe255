/*
 * Image size and address, every property nullable and defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.home

data class Logo(
    var height: Int? = null,
    var image_url: String? = null,
    var width: Int? = null
)
