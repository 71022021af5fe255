package com.quanedex.framework.ui.progressdialog.render

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.animation.LinearInterpolator

/**
 * A looping loading animation drawn on a canvas: subclasses draw one frame at a progress from 0
 * to 1; the renderer asks for redraws through the callback while it runs.
 */
abstract class LoadingRenderer(protected val context: Context) {
    var callback: (() -> Unit)? = null
    protected val bounds = Rect()
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = ANIMATION_DURATION
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            progress = it.animatedValue as Float
            callback?.invoke()
        }
    }
    protected var progress = 0f

    fun setBounds(width: Int, height: Int) = bounds.set(0, 0, width, height)

    abstract fun draw(canvas: Canvas)

    fun start() = animator.start()

    fun stop() = animator.cancel()

    val isRunning: Boolean
        get() = animator.isRunning

    companion object {
        const val ANIMATION_DURATION = 1333L
    }
}
