package com.quanedex.xiaozhuo.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.quanedex.framework.util.DensityUtil

/**
 * An ImageView whose picture is clipped to rounded corners. The corner radius (the "border") is
 * 6dp unless setBorder changes it; setBorder(0) gives square corners.
 */
class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mBorder = DensityUtil.dip2px(context, 6).toFloat()
    private val mPath = Path()
    private val mRect = RectF()

    /**
     * Sets the corner radius in px.
     */
    fun setBorder(border: Int) {
        mBorder = border.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (mBorder > 0) {
            mPath.reset()
            mRect.set(0f, 0f, width.toFloat(), height.toFloat())
            mPath.addRoundRect(mRect, mBorder, mBorder, Path.Direction.CW)
            canvas.clipPath(mPath)
        }
        super.onDraw(canvas)
    }
}
