/*
 * Runs a LoadingRenderer's frame loop inside a view. The renderer's callback invalidates the view
 * on each animation frame, onDraw paints the frame at the current progress, and the renderer's
 * bounds follow the view's size. The animation runs only while the view is attached and visible.
 */
package com.quanedex.framework.ui.progressdialog

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.quanedex.framework.ui.progressdialog.render.LoadingRenderer
import com.quanedex.framework.ui.progressdialog.render.LoadingRendererFactory

/**
 * Shows a LoadingRenderer's animation (the level renderer) while it is attached and visible.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * The callback set here is what turns each animator tick into a redraw.
     */
    private val renderer: LoadingRenderer =
        LoadingRendererFactory.createLoadingRenderer(context, LEVEL_RENDERER).also { it.callback = { invalidate() } }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        renderer.setBounds(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        renderer.draw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Any visibility other than VISIBLE, or a detached view, stops the loop.
        if (visibility == VISIBLE && isAttachedToWindow) startAnimation() else stopAnimation()
    }

    fun startAnimation() {
        // The guard keeps a running animation from restarting at progress 0.
        if (!renderer.isRunning) renderer.start()
    }

    fun stopAnimation() = renderer.stop()

    companion object {
        private const val LEVEL_RENDERER = 1
    }
}
