package com.quanedex.xiaozhuo.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.quanedex.framework.util.ImageUtil

/**
 * An image span for a picture at url, width px wide with its own aspect ratio. Until the picture
 * has loaded it takes a blank width x width square; once loaded, tv's text is set again so the
 * line is laid out with the picture.
 */
class UrlImageSpan(
    private val context: Context,
    private val url: String?,
    private val tv: TextView,
    private val width: Int
) : MyImageSpan(ColorDrawable(Color.TRANSPARENT).apply { setBounds(0, 0, width, width) }) {

    private var urlDrawable: Drawable? = null
    private var loading = false

    override fun getDrawable(): Drawable {
        urlDrawable?.let { return it }
        if (!loading) {
            loading = true
            ImageUtil.getBitmap(context, url) { bitmap ->
                val drawable = BitmapDrawable(context.resources, bitmap)
                val height = if (bitmap.width > 0) width * bitmap.height / bitmap.width else width
                drawable.setBounds(0, 0, width, height)
                urlDrawable = drawable
                tv.text = tv.text
            }
        }
        return super.getDrawable()
    }
}
