/*
 * On click, dismisses the dialog in the shared holder if one is set, and otherwise does nothing.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.view.View
import com.quanedex.framework.ui.commondialog.CommonDialog

class DialogDismissListener(private val commonDialog: kotlin.jvm.internal.Ref.ObjectRef<CommonDialog?>) : View.OnClickListener {
    override fun onClick(it: View?) {
        commonDialog.element?.dismiss()
    }
}
