/*
 * Closes the activity's current commonDialog when the dialog button is clicked.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.view.View

class VODialogDismissListener(private val activity: VOListActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.commonDialog.dismiss()
    }
}
