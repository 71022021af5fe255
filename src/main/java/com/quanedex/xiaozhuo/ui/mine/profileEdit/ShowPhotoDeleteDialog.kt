/*
 * Builds and shows a confirm dialog for deleting the photo at a given position. The dialog is
 * stored on the activity as deletePhotoDialog, and both button listeners read it from there to
 * dismiss it. The confirm listener also carries the position used for the deletion.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import com.quanedex.framework.ui.commondialog.CommonDialog

import com.quanedex.xiaozhuo.R

class ShowPhotoDeleteDialog(val activity: ProfileActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // Each call replaces the stored dialog, so the button listeners dismiss whichever dialog
        // was built last.
        activity.deletePhotoDialog = CommonDialog.Builder(activity)
            .title(
                activity.getString(R.string.delete_photo_confirm_title),
                activity.resources.getColor(R.color.common_333333),
                true
            )
            .leftBtn(
                activity.getString(R.string.cancel),
                activity.resources.getColor(R.color.common_999999),
                activity.resources.getColor(R.color.white),
                DeleteDialogCancelClick(this)
            )
            .rightBtn(
                activity.getString(R.string.confirm),
                activity.resources.getColor(R.color.main_color),
                activity.resources.getColor(R.color.white),
                DeleteDialogConfirmClick(this, position)
            ).build()
        // Turning off back-key and outside-tap cancelling means the user must choose one of the
        // two buttons.
        activity.deletePhotoDialog.setCancelable(false)
        activity.deletePhotoDialog.setCanceledOnTouchOutside(false)
        // Shown only after both cancel flags are set.
        activity.deletePhotoDialog.show()
    }
}
