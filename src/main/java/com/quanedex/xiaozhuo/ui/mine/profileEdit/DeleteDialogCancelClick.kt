/*
 * Closes the photo delete confirmation dialog without removing anything, reaching it through the
 * owner's activity.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View

//取消删除相片
class DeleteDialogCancelClick(val owner :ShowPhotoDeleteDialog) : View.OnClickListener {

    override fun onClick(it: View?) {
        owner.activity.deletePhotoDialog.dismiss()
    }
}
