/*
 * Dismisses the delete dialog, then removes the photo at the captured position and redraws the
 * photo list.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View

//确定删除相片
class DeleteDialogConfirmClick(val owner:ShowPhotoDeleteDialog,val position:Int ) : View.OnClickListener {

    override fun onClick(it: View?) {
        owner.activity.deletePhotoDialog.dismiss()
        // The position was fixed when the dialog was built, so it refers to the item tapped then.
        owner.activity.mViewModel.deletePhoto(position)
        owner.activity.mPhotosAdapter.notifyDataSetChanged()
    }
}
