/*
 * Closes the dialog held in a shared reference on click; reading the reference at click time lets
 * it be filled after construction.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.view.View

import com.quanedex.framework.ui.commondialog.CommonDialog

import kotlin.jvm.internal.Ref

/**
 * Cancel button of the delete confirmation dialog.
 */
class CancelClickListener(private val commonDialog: Ref.ObjectRef<CommonDialog?>) : View.OnClickListener {
    override fun onClick(view: View) {
        commonDialog.element?.dismiss()
    }
}
