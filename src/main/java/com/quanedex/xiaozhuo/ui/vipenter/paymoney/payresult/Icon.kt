/*
 * Describes the result icon: an image URL and a width and height that the activity treats as dp.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.payresult

data class Icon(
    val height: Int,
    val image_url: String? = null,
    val width: Int
)
