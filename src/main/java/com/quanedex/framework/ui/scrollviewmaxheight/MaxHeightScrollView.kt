/*
 * A ScrollView that caps its own height at mMaxHeight pixels. The cap comes from the
 * custom_max_height attribute, or from the dp_300 dimension when that attribute is absent, and
 * onMeasure replaces the parent's height spec with an AT_MOST spec of that size.
 */
package com.quanedex.framework.ui.scrollviewmaxheight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

import com.quanedex.framework.R

class MaxHeightScrollView : ScrollView {
    /**
     * Pixel cap read by onMeasure; a new value only takes effect the next time the view is
     * measured.
     */
    var mMaxHeight: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)
        mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightScrollView_custom_max_height,
                context.resources.getDimensionPixelSize(R.dimen.dp_300))
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is replaced, so AT_MOST lets short content measure smaller,
        // while taller content is capped at mMaxHeight and scrolls.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST))
    }
}
