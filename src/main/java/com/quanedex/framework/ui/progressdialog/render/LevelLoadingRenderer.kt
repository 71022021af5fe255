/*
 * Draws three concentric arcs on the square of the shorter side: yellow on the outside, then
 * white, then grey innermost.
 */
package com.quanedex.framework.ui.progressdialog.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * Three concentric arcs turning at different speeds.
 */
class LevelLoadingRenderer private constructor(context: Context) : LoadingRenderer(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val colors = intArrayOf(Color.parseColor("#FFD100"), Color.WHITE, Color.parseColor("#999999"))

    override fun draw(canvas: Canvas) {
        val size = minOf(bounds.width(), bounds.height()).toFloat()
        paint.strokeWidth = size / 16
        for (level in colors.indices) {
            // Each ring sits two strokes inside the one around it: size 160 gives a stroke of 10
            // and insets of 10, 30 and 50.
            val inset = paint.strokeWidth * (1 + level * 2)
            val oval = RectF(inset, inset, size - inset, size - inset)
            paint.color = colors[level]
            // Ring k turns k+1 full circles per cycle and spans 270, 210 or 150 degrees.
            canvas.drawArc(oval, 360 * progress * (level + 1), 270f - level * 60, false, paint)
        }
    }
}
