/*
 * A click handler that dismisses the date PopupWindow in the shared reference, reading it only
 * when clicked so it can be assigned later.
 */
package com.quanedex.xiaozhuo.ui.order

import android.view.View
import android.widget.PopupWindow
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class PopupDateDismissClick(private val popupDate: Ref.ObjectRef<PopupWindow>) : Lambda<Unit>(1), (View)->Unit{
    override fun invoke(it: View) {
        popupDate.element.dismiss()
    }
}
