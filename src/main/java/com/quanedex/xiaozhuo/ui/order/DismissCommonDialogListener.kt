/*
 * Clicking a view dismisses whatever Dialog the shared ObjectRef currently holds; an empty
 * reference does nothing.
 */
package com.quanedex.xiaozhuo.ui.order

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

internal class DismissCommonDialogListener(private val commonDialogRef: Ref.ObjectRef<*>) :
    View.OnClickListener {
    override fun onClick(v: View) {
        (commonDialogRef.element as Dialog?)?.dismiss()
    }
}
