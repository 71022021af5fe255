/*
 * Click handler that dismisses a PopupWindow held in a shared Ref.ObjectRef, ignoring the clicked
 * view.
 */
package com.quanedex.xiaozhuo.ui.order

import android.view.View
import android.widget.PopupWindow

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class ShowInvitationDismissLambda(private val popupDate: Ref.ObjectRef<PopupWindow>) : Lambda<Unit>(1), Function1<View, Unit> {

    override fun invoke(it: View) {
        // Reads element on each click, not at construction.
        popupDate.element.dismiss()
    }

}
