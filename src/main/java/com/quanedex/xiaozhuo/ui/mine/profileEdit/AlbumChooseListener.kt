/*
 * Opens the photo gallery from the upload dialog, then closes the dialog.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.content.Intent
import android.view.View

import com.quanedex.xiaozhuo.ui.photogallery.PhotoGalleryActivity

class AlbumChooseListener(val listener: ShowDialogViewListener) : View.OnClickListener {
    override fun onClick(it: View?) {
        val intent = Intent(listener.activity, PhotoGalleryActivity::class.java)
        // at most 9 photos in total
        intent.putExtra("count", 9 - listener.activity.mViewModel.getPhotoCount())
        intent.putExtra("ratio", 1)
        // Request code 0 marks a photo result; the video choice uses 1.
        listener.activity.startActivityForResult(intent, 0)
        listener.bottomDialog.dismiss()
    }
}
