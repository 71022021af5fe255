/*
 * Wraps the banner items that getDrinkHeadBanner returns; list defaults to null.
 */
package com.quanedex.xiaozhuo.ui.drinklist

data class DrinkBannerBean(
    var list: List<FindHeadBannerItem>? = null
)
