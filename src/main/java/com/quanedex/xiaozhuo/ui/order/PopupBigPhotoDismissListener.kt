/*
 * Whenever the popup is dismissed, calls OrderConfirmActivity.darkenBackground with 1f on the
 * supplied context.
 */
package com.quanedex.xiaozhuo.ui.order

import android.content.Context
import android.widget.PopupWindow

class PopupBigPhotoDismissListener(private val context:Context): PopupWindow.OnDismissListener{
    override fun onDismiss() {
        OrderConfirmActivity.darkenBackground(1f,context)
    }
}
