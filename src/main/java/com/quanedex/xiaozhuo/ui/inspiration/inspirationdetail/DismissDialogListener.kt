/*
 * Closes the activity's shared commonDialog on click, for dialog buttons that only cancel.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

class DismissDialogListener(private val activity : InspirationDetailActivity) : View.OnClickListener {
    override fun onClick(it: View?) {
        activity.commonDialog.dismiss()
    }
}
