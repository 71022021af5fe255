/*
 * Click handler that closes the popup stored in the reference, read when the click happens.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.view.View
import android.widget.PopupWindow
import kotlin.jvm.internal.Ref

internal class InvitationDateShopDismissClick(private val popupDate:Ref.ObjectRef<PopupWindow>): Function1<View, Unit> {
    override fun invoke(p1: View) {
        popupDate.element.dismiss()
    }

}
