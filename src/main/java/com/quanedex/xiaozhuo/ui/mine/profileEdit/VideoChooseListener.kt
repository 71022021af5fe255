/*
 * Opens the video gallery from the upload dialog with request code 1, then closes the dialog.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.content.Intent
import android.view.View

import com.quanedex.xiaozhuo.ui.photogallery.video.VideoGalleryActivity

class VideoChooseListener(val listener: ShowDialogViewListener) : View.OnClickListener {
    override fun onClick(it: View?) {
        // Unlike the album choice, no count or ratio extras are passed.
        val intent = Intent(listener.activity, VideoGalleryActivity::class.java)
        listener.activity.startActivityForResult(intent, 1)
        listener.bottomDialog.dismiss()
    }
}
