/*
 * Holds mutable height and white integers, both null until assigned.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

data class InsBannerHeight(
    var height: Int? = null,
    var white: Int? = null
)
