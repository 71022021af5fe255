/*
 * Lets the user pick a video from device storage, browsed by folder, and passes the trimmed result
 * back to its caller. getImages scans MediaStore on a worker thread, records each video's duration
 * in the shared pathTimeMap, and builds one ImageFolder per parent directory with an aggregate
 * entry at index 0. It then posts to the main-thread handler to show all videos and enable the
 * album toggle. showAllVideos and showVideos each requery MediaStore off the main thread, refill
 * mCurImagePaths and post updateImages, which creates or refreshes the grid adapter. Tapping a
 * video opens VideoTrimmerActivity, and onActivityResult forwards its EXTRA_PATH and finishes.
 */
package com.quanedex.xiaozhuo.ui.photogallery.video

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.photogallery.AlbumAdapter
import com.quanedex.xiaozhuo.ui.photogallery.ImageFolder
import com.quanedex.xiaozhuo.ui.photogallery.PicAdapter
import com.quanedex.xiaozhuo.ui.photogallery.video.videoedit.features.trim.VideoTrimmerActivity
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerNeedPosition
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerOnlyItem

import kotlinx.android.synthetic.main.fragment_photo_gallery.*

import java.io.File

/**
 * Description:视频编辑模块界面
 *
 */
class VideoGalleryActivity : BaseActivity() {

    /**
     * Largest entry count seen in one folder during the scan; getImages compares against it to
     * choose mImgDir.
     */
    var mPicsSize: Int = 0
    /**
     * Folder that showVideos filters on; getImages sets it to the fullest folder and an album
     * click replaces it.
     */
    lateinit var mImgDir: File
    lateinit var handler: Handler
    var mImageFolders = mutableListOf<ImageFolder>()
    /**
     * Set to null once the scan in getImages finishes.
     */
    var mDirPaths: MutableList<String>? = mutableListOf() // 临时的辅助列表，防止同一个文件夹的多次扫描
    private var mAdapter: PicAdapter? = null
    /**
     * Paths shown in the grid; worker threads clear and refill it, and the adapter receives this
     * same list through setData.
     */
    var mCurImagePaths = mutableListOf<String>()
    /**
     * True while the album list is open; the title click uses it to toggle.
     */
    var albumFlag = false
    companion object {
        const val EXTRA_PATH = "video_path"
        /**
         * Lives in the companion, so it is shared across instances; maps each scanned video path
         * to its MediaStore duration, and the code here only adds entries.
         */
        val pathTimeMap: MutableMap<String, Int> = mutableMapOf()
    }

    //-------动画--------
    private lateinit var moveInAni: TranslateAnimation
    private lateinit var moveOutAni: TranslateAnimation
    /**
     * Milliseconds, used by both slide animations.
     */
    private val kAniDuration = 300

    override fun getViewPage(): Int {
        return R.layout.fragment_photo_gallery
    }

    override fun initPage() {
        // Created on the thread running initPage, so runnables posted from the scan threads run
        // there; it must exist before getImages starts its thread.
        handler = Handler()
        getImages()
        tv_photo_gallery_cancel.clickDelay {
            finish()
        }
        tv_photo_gallery_title.text = getString(R.string.all_video)
        // Four-column grid of video thumbnails.
        rv_gallery_pic.layoutManager = GridLayoutManager(this, 4)
        rv_gallery_pic.setPadding(0, 12, 0, 0)
        // Starts one full own-height above (-1) and slides down to rest; moveOutAni runs the
        // opposite way.
        moveInAni = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        moveInAni.duration = kAniDuration.toLong()
        moveOutAni = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f
        )
        moveOutAni.duration = kAniDuration.toLong()

        //影藏发图片按钮
        view_photo_gallery_main.visibility = View.GONE
        iv_photo_gallery_main.visibility = View.GONE
        cl_photo_gallery_main.visibility = View.GONE
        iv_photo_gallery_change_mode.visibility = View.GONE

    }

    /**
     * 利用ContentProvider扫描手机中的视频，在子线程中完成扫描
     */
    private fun getImages() {
        // 判断SD卡是否存在
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            // Returning here starts no scan, so the title click listener set inside the scan is
            // never attached.
            showToast("\u68c0\u6d4b\u5230\u6ca1\u6709\u5185\u5b58\u5361")
            return
        }
        // The query and the File.list calls touch storage, so they run off the main thread.
        Thread(Runnable {
            val mImgUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

            val mContentResolver: ContentResolver = contentResolver

            // A null projection returns all columns; sorting by datetaken descending means the
            // first path seen for each folder is its newest video, which becomes the folder cover.
            val mCursor: Cursor = mContentResolver.query(
                mImgUri, null,
                null, null, "datetaken DESC"
            )!!
            while (mCursor.moveToNext()) { // 获取视频的路径
                val path: String =
                    mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA))
                // 获取时长
                val duration: Int =
                    mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION))
                // Recorded before the duplicate-folder check, so every video gets a duration even
                // when its folder is already known.
                pathTimeMap[path] = duration
                val parentFile = File(path).parentFile ?: continue
                val dirPath: String = parentFile.absolutePath
                val dirName = parentFile.name

                if (mDirPaths!!.contains(dirPath)) { //判断文件夹是否重复
                    continue
                }
                mDirPaths!!.add(dirPath)
                val imageFolder = ImageFolder()
                imageFolder.firstImagePath = path
                imageFolder.dir = dirPath
                imageFolder.name = dirName
                var picSize: Int
                // The count is every entry File.list returns, files and subfolders alike; an
                // unreadable folder is skipped but stays in mDirPaths, so it is not retried.
                try {
                    //子集 list
                    val list = parentFile.list()?.toList()
                    if (list == null) continue
                    picSize = list.size
                } catch (e: Exception) {
                    e.printStackTrace()
                    continue
                }
                imageFolder.count = picSize //获得文件夹下的文件个数
                mImageFolders.add(imageFolder)
                // Strictly greater, so ties keep the earlier folder: counts 5, 8, 8 leave mImgDir
                // on the first 8-entry folder.
                if (picSize > mPicsSize) {
                    mPicsSize = picSize
                    // 最多的数量文件夹
                    mImgDir = parentFile
                }
            }
            //汇总所有视频的文件夹，放在首位
            val folder = ImageFolder()
            // Total across folders, e.g. counts 3 and 7 give the aggregate a count of 10.
            var partPicSize = 0
            mImageFolders.forEach {
                partPicSize += it.count
            }
            // The aggregate takes the first folder's cover, the newest video overall given the
            // sort; its dir stays unset.
            if (mImageFolders.size > 0) {
                folder.firstImagePath = mImageFolders[0].firstImagePath
                folder.name = getString(R.string.all_video)
                folder.count = partPicSize
            }
            // Inserted only when at least one folder was found, keeping index 0 for the aggregate.
            if (folder.firstImagePath != null) {
                mImageFolders.add(0, folder)
            }
            // Listing and the title click listener are attached only after mImageFolders is
            // complete, so showAlbum always sees the full list.
            handler.post {
                showAllVideos()
                ll_photo_gallery_title.setOnClickListener {
                    if (albumFlag) {
                        dismissAlbum()
                    } else {
                        showAlbum()
                    }
                }
            }
            mCursor.close() // 扫描完成，辅助列表也就可以释放内存了
            mDirPaths = null
        }).start()
    }

    /**
     * 显示总相册
     */
    @Synchronized
    fun showAllVideos() {
        // Index 0 is skipped because it is the aggregate, whose dir is unset. Each existing folder
        // clears the list and reruns the same unfiltered query, so what remains is every
        // MediaStore video path, newest first. With no real folders, or none still on disk, the
        // list stays empty.
        mCurImagePaths.clear()
        Thread(Runnable {
            val picSize: Int = mImageFolders.size
            for (i in 1 until picSize) {
                if (File(mImageFolders[i].dir).isDirectory) {
                    mCurImagePaths.clear()
                    val mImgUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

                    val mContentResolver: ContentResolver = contentResolver

                    val mCursor: Cursor = mContentResolver.query(
                        mImgUri, null,
                        null, null, "datetaken DESC"
                    )!!
                    while (true) {
                        if (!mCursor.moveToNext()) {
                            break
                        }
                        // 获取视频的路径
                        val path: String =
                            mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA))

                        mCurImagePaths.add(path)
                    }
                    mCursor.close()
                }
            }
            handler.post {
                updateImages()
            }
        }).start()
    }

    /**
     * 显示当前选中文件夹中的视频
     */
    private fun showVideos() {
        // Returns without querying when the folder is missing, unlisted or empty.
        if (mImgDir.isDirectory) {
            if (mImgDir.listFiles() == null || mImgDir.listFiles().size == 0) {
                return
            }
            Thread(Runnable {
                mCurImagePaths.clear()
                val mImgUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

                val mContentResolver: ContentResolver = contentResolver
                val mCursor: Cursor = mContentResolver.query(
                    mImgUri, null,
                    null, null, "datetaken DESC"
                )!!
                while (true) {
                    if (!mCursor.moveToNext()) {
                        break
                    }
                    // 获取视频的路径
                    val path: String =
                        mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA))
                    // The separator suffix stops sibling-name matches: for /a/Movies,
                    // /a/Movies/x.mp4 and /a/Movies/sub/y.mp4 match, /a/Movies2/z.mp4 does not.
                    if (path.startsWith(mImgDir.absolutePath + File.separator)) {
                        mCurImagePaths.add(path)
                    }
                }
                mCursor.close()
                handler.post {
                    updateImages()
                }
            }).start()
        }
    }

    @Synchronized
    fun updateImages() {
        // Posted callbacks can arrive after the activity is gone, so view updates are dropped
        // then.
        if (this.isDestroyed) {
            return
        }
        // The adapter is built once with a click that opens the trimmer for that path; later calls
        // only reset data and notify.
        if (mAdapter == null) {
            mAdapter = PicAdapter(this).apply {
                setOnClickListener(object : OnItemClickListenerNeedPosition<String> {
                    override fun onItemClick(data: String, view: View, position: Int) {
                        VideoTrimmerActivity.call(this@VideoGalleryActivity, data)
                    }

                })
                type = "video"
                setData(mCurImagePaths)
                rv_gallery_pic.adapter = this
            }
        } else {
            mAdapter?.setData(mCurImagePaths)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 显示相册目录
     */
    fun showAlbum() {
        albumFlag = true
        rv_album.layoutManager = LinearLayoutManager(this)
        // Caps the list at 60% of the window height, e.g. a 2000 px decor view gives 1200 px.
        rv_album.mMaxHeight = (window.decorView.height * 0.6).toInt()
        val albumAdapter = AlbumAdapter(this).apply {
            setOnClickListener(object : OnItemClickListenerOnlyItem<ImageFolder> {
                override fun onItemClick(data: ImageFolder, view: View) {
                    // The aggregate is recognised by its display name, so a real folder with that
                    // same name would also show all videos.
                    if (data.name == getString(R.string.all_video)) {
                        showAllVideos()
                    } else {
                        // Assigned before showVideos, which reads it.
                        mImgDir = File(data.dir)
                        showVideos()
                    }
                    dismissAlbum()
                    tv_photo_gallery_title.text = data.name
                }

            })
            type = "video"
            setData(mImageFolders)
            rv_album.adapter = this
        }
        rv_album.visibility = View.VISIBLE
        view_album_mask.visibility = View.VISIBLE
        view_album_arrow.setBackgroundResource(R.drawable.icon_pack_up)
        rv_album.startAnimation(moveInAni)
    }

    /**
     * 收起相册目录
     */
    fun dismissAlbum() {
        albumFlag = false
        rv_album.visibility = View.GONE
        view_album_mask.visibility = View.GONE
        view_album_arrow.setBackgroundResource(R.drawable.icon_expand)
        rv_album.startAnimation(moveOutAni)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful trim is forwarded; otherwise this screen stays open. A successful
        // result is expected to carry an intent holding EXTRA_PATH.
        if (requestCode == VideoTrimmerActivity.VIDEO_TRIM_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val intent = Intent()
                intent.putExtra(
                    EXTRA_PATH, data!!.getStringExtra(
                        EXTRA_PATH
                    )
                )
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Returns null, so no lifecycle observer is supplied to the base class.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }
}
