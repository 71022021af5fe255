/*
 * Dismisses the dialog held in a shared Ref, read at click time, so a dialog stored there later is
 * still dismissed; null is ignored.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.view.View
import com.quanedex.framework.ui.commondialog.CommonDialog
import kotlin.jvm.internal.Ref

internal class DismissDialogClick(private val commonDialog: Ref.ObjectRef<CommonDialog?>): View.OnClickListener {
    override fun onClick(it: View) {
        commonDialog.element?.dismiss()
    }

}
