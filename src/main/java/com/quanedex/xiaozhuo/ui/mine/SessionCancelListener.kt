/*
 * On click, dismisses the dialog read from the shared holder at that moment; unlike
 * DialogDismissListener, an empty holder throws.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.view.View
import com.quanedex.framework.ui.commondialog.CommonDialog

class SessionCancelListener(private val commonDialog: kotlin.jvm.internal.Ref.ObjectRef<CommonDialog>) : View.OnClickListener {
    override fun onClick(it: View?) {
        (commonDialog.element
                ?: throw UninitializedPropertyAccessException("lateinit property commonDialog has not been initialized")).dismiss()
    }
}
