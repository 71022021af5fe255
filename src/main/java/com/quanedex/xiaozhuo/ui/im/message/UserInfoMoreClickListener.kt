/*
 * Opens a new bottom sheet on the chat activity's fragment manager each time the view is clicked.
 * UserInfoMoreDialogViewListener fills in its common layout.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.profileEdit.UserData
import me.shaohui.bottomdialog.BottomDialog

class UserInfoMoreClickListener(val activity: ChatActivity, val data:UserData) : (View) -> Unit {
    override fun invoke(it: View) {
        val bottomDialog = BottomDialog.create(activity.supportFragmentManager)
        // Passing this lets the listener reach the activity and user data later, when it binds and
        // reports.
        bottomDialog.setViewListener(UserInfoMoreDialogViewListener(this, bottomDialog))
        bottomDialog.setLayoutRes(R.layout.bottom_dialog_common)
        bottomDialog.setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        bottomDialog.show()
    }
}
