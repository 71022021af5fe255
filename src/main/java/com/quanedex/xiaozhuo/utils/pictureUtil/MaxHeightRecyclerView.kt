/*
 * Caps a RecyclerView's height at a maximum and raises it to a minimum, both read from layout
 * attributes. Building the view from an attribute set loads the two limits. onMeasure first
 * measures under an AT_MOST cap. When a minimum is set and not reached, it measures a second time
 * at an exact height.
 */
package com.quanedex.xiaozhuo.utils.pictureUtil

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.R

/**
 * Description：最大高度RecyclerView
 */

class MaxHeightRecyclerView : RecyclerView {

    var mMaxHeight: Int = 0// RecyclerView 最大高度
    var mMinHeight: Int = 0// RecyclerView 最小高度

    /**
     * Without attributes both limits stay 0, so measuring passes the parent's height spec through
     * unchanged.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize(context, attrs)
    }


    private fun initialize(context: Context, attrs: AttributeSet) {
        // A missing attribute keeps 0, while match_parent or wrap_content come back negative, and
        // any value not above 0 means no limit.
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        // styleable indices: 0 = max height, 1 = min height
        mMaxHeight = array.getLayoutDimension(
            0,
            mMaxHeight
        )
        mMinHeight = array.getLayoutDimension(
            1,
            mMinHeight
        )
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSpec: Int
        heightSpec = if (mMaxHeight > 0)
            MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST)
        else
            heightMeasureSpec

        var vc = heightSpec
        super.onMeasure(widthMeasureSpec, vc)
        if (mMinHeight > 0) {
            // Checks the measured content height: below the min, it is measured again at the
            // min, kept within the max.
            val height = measuredHeight

            if (height < mMinHeight) {
                // With min 200 and max 150 the view is fixed at exactly 150, so the cap wins over
                // the minimum.
                vc = MeasureSpec.makeMeasureSpec(
                    if (mMaxHeight > 0) minOf(mMinHeight, mMaxHeight) else mMinHeight,
                    MeasureSpec.EXACTLY
                )
                super.onMeasure(widthMeasureSpec, vc)
            }
        }
    }


}
