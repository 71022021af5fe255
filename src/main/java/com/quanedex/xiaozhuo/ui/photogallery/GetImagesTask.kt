/*
 * Scans the media store for JPEG and PNG images, newest first, and builds one ImageFolder per
 * parent directory in the fragment's mImageFolders, using mDirPaths to skip repeats. It also
 * tracks the largest folder in mPicsSize and mImgDir, prepends a summary folder, and posts
 * GetImagesDoneRunnable to the fragment's handler.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.provider.MediaStore
import com.quanedex.xiaozhuo.R
import java.io.File

/**
 * 获取图片列表任务
 */
internal class GetImagesTask(val fragment: PhotoGalleryFragment) : Runnable {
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

        // Rows come sorted by DATE_TAKEN descending, so the first row seen for a directory
        // supplies its firstImagePath.
        while (cursor!!.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val parentFile = File(path).parentFile
            if (parentFile != null) {
                val dirPath = parentFile.absolutePath
                val dirName = parentFile.name

                // Only the first image row of each directory creates a folder; later rows from
                // that directory are skipped.
                if (fragment.mDirPaths!!.contains(dirPath)) {
                    continue
                } else {
                    fragment.mDirPaths!!.add(dirPath)

                    val imageFolder = ImageFolder()
                    imageFolder.apply {

                        firstImagePath = path
                        dir = dirPath
                        name = dirName
                    }
                    // The count covers every entry in the directory listing, not only matched
                    // images; if listing throws or returns null, the folder is dropped but its
                    // path stays in mDirPaths.
                    var picSize = try {
                        parentFile.list()?.toList()?.size
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    } ?: continue

                    imageFolder.count = picSize

                    fragment.mImageFolders.add(imageFolder)

                    // A strict comparison means ties keep the earlier folder.
                    if (picSize > fragment.mPicsSize) {
                        fragment.mPicsSize = picSize
                        fragment.mImgDir = parentFile
                    }
                }
            }
        }

        val folder = ImageFolder()
        var count = 0
        for (imageFolder in fragment.mImageFolders) {
            count += imageFolder.count
        }
        // With no folders the summary keeps a null firstImagePath and is not inserted. Example:
        // folders of 3 and 5 give a summary at index 0 with count 8 and the newest image as its
        // cover.
        if (fragment.mImageFolders.size > 0) {
            folder.apply {
                firstImagePath = fragment.mImageFolders[0].firstImagePath
                name = fragment.getString(R.string.all_photo)
                this.count = count
            }

        }

        if (folder.firstImagePath != null) {
            fragment.mImageFolders.add(0, folder)
        }
        // callback
        fragment.handler.post(GetImagesDoneRunnable(this@GetImagesTask))
        cursor.close()
        fragment.mDirPaths = null
    }
}
