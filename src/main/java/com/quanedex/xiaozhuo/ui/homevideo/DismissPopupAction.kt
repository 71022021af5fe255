/*
 * Handler that dismisses the popup held in a shared reference when given a View.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.view.View
import android.widget.PopupWindow
import kotlin.jvm.internal.Ref

/**
 * 点击后关闭弹窗。
 */
private class DismissPopupAction(private val popupDate: Ref.ObjectRef<*>) : (View) -> Unit {
    /**
     * The element is read at call time, so it may be assigned later; a non-PopupWindow element
     * throws.
     */
    override fun invoke(it: View) {
        (popupDate.element as PopupWindow).dismiss()
    }
}
