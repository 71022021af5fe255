/*
 * Click listener that closes a dialog held in a shared Ref.ObjectRef and then runs the given
 * action.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View
import com.quanedex.framework.ui.commondialog.CommonDialog
import kotlin.jvm.internal.Ref

class ConfirmActionClickListener(
    private val commonDialog: Ref.ObjectRef<CommonDialog?>,
    private val confirmAction: () -> Unit
) : View.OnClickListener {
    override fun onClick(it: View) {
        // Dismissal runs first; if element is still null, the dismiss is skipped and only the
        // action runs.
        commonDialog.element?.dismiss()
        confirmAction()
    }
}
