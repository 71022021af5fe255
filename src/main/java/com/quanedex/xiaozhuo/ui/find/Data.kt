/*
 * Wraps a nullable list of FindHeadBannerItem entries, which defaults to null rather than an empty
 * list.
 */
package com.quanedex.xiaozhuo.ui.find

data class Data(
        var list: List<FindHeadBannerItem>? = null
)
