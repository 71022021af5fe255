/*
 * On click, dismisses the dialog in the shared holder, which is read only at that moment so it may
 * be set later; an empty holder throws instead.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.view.View
import com.quanedex.framework.ui.commondialog.CommonDialog

class CommonDialogDismissListener(private val commonDialog: kotlin.jvm.internal.Ref.ObjectRef<CommonDialog?>) : View.OnClickListener {
    override fun onClick(it: View?) {
        (commonDialog.element
                ?: throw UninitializedPropertyAccessException("lateinit property commonDialog has not been initialized")).dismiss()
    }
}
