package com.quanedex.xiaozhuo.utils.widget.dragphoto

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.quanedex.framework.util.ImageUtil

/**
 * One picture slot of a DragFrameLayout: the picture, and an optional hint along its bottom.
 */
class DragImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** What kind of picture the slot holds (set with setImage), as the host defines it. */
    var type = 0
        private set

    private val imageView = ImageView(context)
    private val hintView = TextView(context)

    init {
        setBackgroundColor(Color.LTGRAY)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        hintView.setTextColor(Color.WHITE)
        hintView.setBackgroundColor(0x80000000.toInt())
        hintView.gravity = Gravity.CENTER
        hintView.visibility = View.GONE
        addView(hintView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun setImage(url: String, type: Int) {
        this.type = type
        ImageUtil.showImageView(context, imageView, url)
    }

    /** An empty hint hides the hint bar. */
    fun setHint(hint: String?) {
        hintView.text = hint
        hintView.visibility = if (hint.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
