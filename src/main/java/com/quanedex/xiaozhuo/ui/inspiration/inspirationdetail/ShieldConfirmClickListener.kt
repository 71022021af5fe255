/*
 * Confirm-button handler that dismisses the shared dialog, then calls requestBlock with the header
 * item's id.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

import com.quanedex.framework.ui.commondialog.CommonDialog

import kotlin.jvm.internal.Ref

class ShieldConfirmClickListener(private val activity: InspirationDetailActivity, private val commonDialog: Ref.ObjectRef<CommonDialog?>):View.OnClickListener {
    override fun onClick(p0: View?) {
        commonDialog.element?.dismiss()
        // The dialog is closed before the request is sent, and a null mHeadData or id throws at
        // the !!.
        activity.mViewModel.requestBlock(9,
                2, activity.mHeadData?.id!!,1)
    }
}
