/*
 * A click handler that dismisses the PopupWindow held in a shared reference, which it reads at
 * click time so the popup can be assigned after the handler is built.
 */
package com.quanedex.xiaozhuo.ui.order

import android.view.View
import android.widget.PopupWindow
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class PopupBigPhotoDismissClick(private val popupBigPhoto: Ref.ObjectRef<PopupWindow>) : Lambda<Unit>(1), (View)->Unit{
    override fun invoke(it: View) {
        popupBigPhoto.element.dismiss()
    }
}
