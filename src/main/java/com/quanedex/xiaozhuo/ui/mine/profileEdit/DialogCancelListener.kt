/*
 * Closes the upload bottom dialog without choosing anything when cancel is tapped.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View

class DialogCancelListener(val listener: ShowDialogViewListener) : View.OnClickListener {
    override fun onClick(it: View?) {
        listener.bottomDialog.dismiss()
    }
}
