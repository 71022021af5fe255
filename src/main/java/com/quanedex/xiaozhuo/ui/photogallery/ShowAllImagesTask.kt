/*
 * Appends the path of every JPEG and PNG image in the media store, newest first, to the fragment's
 * mCurImagePaths, then posts ShowAllImagesDoneRunnable to the fragment's handler.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.provider.MediaStore

/**
 * 展示所有图片任务
 */
internal class ShowAllImagesTask(val fragment: PhotoGalleryFragment) : Runnable {
    override fun run() {
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cursor = fragment.activity!!.contentResolver.query(
            mImageUri,
            null,
            MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?",
            arrayOf("image/jpeg", "image/png", "image/jpg"),
            MediaStore.Images.Media.DATE_TAKEN + " DESC"
        )

        // The list is not cleared first, so these paths are added after whatever mCurImagePaths
        // already holds.
        while (cursor!!.moveToNext()) {
            fragment.mCurImagePaths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))
        }
        fragment.handler.post(ShowAllImagesDoneRunnable(this@ShowAllImagesTask))
        cursor.close()
    }
}
