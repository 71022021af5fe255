package com.quanedex.xiaozhuo.ui.address.addresspicker

import android.view.View
import android.view.ViewGroup

/**
 * Wraps a view so that ObjectAnimator can animate its width, height and bottom margin (pixels).
 * The view's layout params must be margin params.
 */
class AnimationView(private val view: View) {

    var width: Int
        get() = view.layoutParams.width
        set(value) {
            view.layoutParams.width = value
            view.requestLayout()
        }

    var height: Int
        get() = view.layoutParams.height
        set(value) {
            view.layoutParams.height = value
            view.requestLayout()
        }

    var marginBottom: Int
        get() = (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        set(value) {
            (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = value
            view.requestLayout()
        }
}
