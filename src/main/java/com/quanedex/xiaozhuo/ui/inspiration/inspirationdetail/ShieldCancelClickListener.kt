/*
 * Cancel-button handler that dismisses the dialog held in the shared reference, if one has been
 * set.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

import com.quanedex.framework.ui.commondialog.CommonDialog

import kotlin.jvm.internal.Ref

class ShieldCancelClickListener(private val commonDialog: Ref.ObjectRef<CommonDialog?>):View.OnClickListener{
    override fun onClick(p0: View?) {
        commonDialog.element?.dismiss()
    }
}
