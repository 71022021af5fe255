/*
 * Draws three dots at a quarter, half and three quarters of the width, each lifted by a sine of
 * its phase; the phases are a third of a cycle apart, so the dots rise in turn.
 */
package com.quanedex.framework.ui.progressdialog.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * Three dots that rise and fall one after the other.
 */
class DanceLoadingRenderer private constructor(context: Context) : LoadingRenderer(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFD100") }

    override fun draw(canvas: Canvas) {
        val w = bounds.width().toFloat()
        val h = bounds.height().toFloat()
        val radius = w / 10
        for (i in 0..2) {
            val phase = (progress + i / 3f) % 1f
            val lift = Math.sin(phase * Math.PI).toFloat() * h / 4
            canvas.drawCircle(w / 4 * (i + 1), h / 2 - lift, radius, paint)
        }
    }
}
