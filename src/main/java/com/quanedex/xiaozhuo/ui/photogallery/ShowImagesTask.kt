/*
 * Rebuilds mCurImagePaths with only the media-store images under the selected mImgDir, newest
 * first, then posts ShowImagesDoneRunnable to the fragment's handler.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.provider.MediaStore
import java.io.File

/**
 * 展示图片任务
 */
internal class ShowImagesTask(val fragment: PhotoGalleryFragment) : Runnable {
    override fun run() {
        // The adapter's selection is reset before the list changes, so no old checked index or
        // checked list carries over to the new paths.
        fragment.mCurImagePaths.clear()
        fragment.mAdapter?.checkedNow = -1
        fragment.mAdapter?.checkedList?.clear()
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val cursor = fragment.activity!!.contentResolver.query(
            mImageUri,
            null,
            MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=? ",
            arrayOf("image/jpeg", "image/png", "image/jpg"),
            MediaStore.Images.Media.DATE_TAKEN + " DESC"
        )
        while (cursor!!.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            // Adding the separator keeps sibling folders that share a prefix out, so /a/pics does
            // not match /a/pics2/x.jpg, while images in subfolders of mImgDir still match.
            if (path.startsWith(fragment.mImgDir.absolutePath + File.separator)) {
                fragment.mCurImagePaths.add(path)
            }
        }
        cursor.close()
        fragment.handler.post(ShowImagesDoneRunnable(this@ShowImagesTask))
    }
}
