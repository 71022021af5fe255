/*
 * Click handler that dismisses the PopupWindow held in the shared reference, which is read when
 * clicked, not when built.
 */
package com.quanedex.xiaozhuo.ui.search

import android.view.View
import android.widget.PopupWindow
import kotlin.jvm.internal.Ref

/**
 * 关闭弹窗
 */
class HiFiveDismissListener(private val popupDate: Ref.ObjectRef<*>) : (View) -> Unit {
    override fun invoke(view: View) {
        (popupDate.element as PopupWindow).dismiss()
    }

}
