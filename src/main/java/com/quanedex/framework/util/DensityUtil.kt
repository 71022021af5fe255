package com.quanedex.framework.util

import android.content.Context

/**
 * Conversions between dp, sp and pixels, rounded to whole pixels.
 */
object DensityUtil {
    /** Width in dp of the design that dip2px375 scales from */
    private const val DESIGN_WIDTH = 375f

    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dip2px(context: Context, dpValue: Int): Int = dip2px(context, dpValue.toFloat())

    fun px2Dp(context: Context, pxValue: Int): Int =
        (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()

    fun sp2px(context: Context, spValue: Float): Int =
        (spValue * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    /**
     * A length of the 375-wide design, scaled to this screen's width.
     */
    fun dip2px375(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.widthPixels / DESIGN_WIDTH + 0.5f).toInt()
}
