/*
 * Centres an image span on its text line. getSize reshapes the line's font metrics around the
 * drawable's height, and draw moves the canvas so the middle of the drawable meets the middle of
 * the font's ascent-to-descent band.
 */
package com.quanedex.xiaozhuo.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An ImageSpan drawn centred on the text line instead of on its baseline. The drawable's bounds
 * must be set by the caller.
 */
open class MyImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val fmPaint = paint.fontMetricsInt
            val fontHeight = fmPaint.descent - fmPaint.ascent
            val drHeight = rect.bottom - rect.top
            // centerY is measured from the baseline. For example, ascent -30 and descent 10 give
            // fontHeight 40 and centerY -10, so a 20 px drawable sets ascent to -20 and bottom to
            // 0.
            val centerY = fmPaint.ascent + fontHeight / 2
            fm.ascent = centerY - drHeight / 2
            fm.top = fm.ascent
            fm.bottom = centerY + drHeight / 2
            fm.descent = fm.bottom
        }
        // The advance is bounds.right, which equals the drawable's width only when its bounds
        // start at x 0.
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = drawable
        // Saving and restoring keeps the translation from leaking into whatever the canvas draws
        // next.
        canvas.save()
        val fmPaint = paint.fontMetricsInt
        val fontHeight = fmPaint.descent - fmPaint.ascent
        // y is the baseline. With y 100, descent 10 and fontHeight 40, the middle of the text is
        // at 90.
        val centerY = y + fmPaint.descent - fontHeight / 2
        val transY = centerY - (drawable.bounds.bottom - drawable.bounds.top) / 2
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
