/*
 * Closes the dialog in the shared Ref.ObjectRef on click. The holder is read at click time, so it
 * can be filled after this listener is built.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View
import com.quanedex.framework.ui.commondialog.CommonDialog
import kotlin.jvm.internal.Ref

class DismissDialogClickListener(private val commonDialog: Ref.ObjectRef<CommonDialog?>) :
    View.OnClickListener {
    override fun onClick(it: View) {
        commonDialog.element?.dismiss()
    }
}
