/*
 * Lets the user browse device images in a four-column grid, preview one in a frame where it can be
 * dragged and pinch-zoomed, and return cropped copies of up to mCount checked images to the
 * calling activity. Scanning and listing run as tasks on new threads that receive the fragment
 * itself, and updateImages binds mCurImagePaths to the grid adapter. Choosing a cell calls
 * showMainImg, which loads the bitmap and calls checkSize(true); that posts checkBorder, which
 * snaps the preview over the frame and calls crop to store the visible region in bitmapMap under
 * the cell's position. On finish, every checked position that has a stored crop is saved, and the
 * paths go back comma-joined under EXTRA_PATHS.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.TranslateAnimation

import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerNeedPosition
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerOnlyItem

import java.io.File

import kotlin.math.abs
import kotlin.math.sqrt

import kotlinx.android.synthetic.main.fragment_photo_gallery.*

class PhotoGalleryFragment : BaseFragment() {

    companion object {

        /**
         * initPage reads both values with arguments!!, so the fragment must be built through this
         * factory. count caps how many cells can be checked, and a needRatio of 1 hides the
         * crop-mode switch.
         */
        fun newInstance(count: Int, needRatio: Int): PhotoGalleryFragment {
            val fragment = PhotoGalleryFragment()
            val arguments = Bundle()
            arguments.putInt(Arg_count, count)
            arguments.putInt(Arg_needRatio, needRatio)

            fragment.arguments = arguments
            return fragment
        }

        const val Arg_count = "count"
        const val Arg_needRatio = "needRatio"
        const val EXTRA_PATHS = "paths"
    }

    var needRatio: Int = 0
    // The selection limit: a new check is refused once checkedList.size equals this value.
    var mCount: Int = 0

    var mImageFolders = mutableListOf<ImageFolder>()//文件夹
    var mDirPaths: MutableList<String>? = mutableListOf()//所有的图片文件夹路径
    var mCurImagePaths = mutableListOf<String>()//当前的图片列表
    private lateinit var moveInAni: TranslateAnimation
    private lateinit var moveOutAni: TranslateAnimation
    private val kAniDuration = 300
    lateinit var mImgDir: File//当前项文件夹
    var screenWidth: Int = 0

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    var mPicsSize: Int = 0

    // Created on the first updateImages call and reused afterwards, so the item listener is
    // attached only once.
    var mAdapter: PicAdapter? = null
    // Set only in showMainImg's load callback; hasBitmap guards the touch handler and
    // changeCropMode so that neither reads it before then.
    lateinit var curBitmap: Bitmap
    // Positions of the first two pointers when a second finger lands; they set the starting spread
    // held in distance.
    private var x1 = -1f
    private var y1 = -1f
    private var x2 = -1f
    private var y2 = -1f
    // Last single-finger position, so each move event shifts the preview by its delta from the
    // previous event.
    private var x_move = -1f
    private var y_move = -1f
    private var distance = 0f
    var albumFlag = false
    // Bottom edge of the toolbar, recomputed on each showMainImg. checkBorder and crop treat the
    // frame's top as sitting this far lower.
    private var extraHeight: Float = 0f
    // Grid position of the bitmap now shown, and the key under which crop stores its result.
    var curIndex = -1

    private var flag = 0// 0:起始状态，1：拖动，2：放大或缩小
    var hasBitmap: Boolean = false
    // Crops keyed by grid position. crop drops every entry that is neither the current position
    // nor checked, so switching previews does not keep stale crops.
    private val bitmapMap: MutableMap<Int, Bitmap> = mutableMapOf()
    // Checked grid positions in the order they were checked. The same list object is handed to the
    // adapter, so both read one set of checks.
    private val checkedList = mutableListOf<Int>()
    lateinit var handler: Handler

    override fun getViewPage(): Int {
        return R.layout.fragment_photo_gallery
    }

    override fun initPage() {
        handler = Handler()

        // Throws if the fragment was created without the arguments that newInstance puts in.
        mCount = arguments!!.getInt(Arg_count)
        needRatio = arguments!!.getInt(Arg_needRatio)
        if (needRatio == 1) {
            iv_photo_gallery_change_mode.visibility = View.GONE
        }
        screenWidth = (activity!! as BaseActivity).getScreenWidth()
        getImages()

        tv_photo_gallery_cancel.clickDelay {
            (activity as PhotoGalleryActivity).onBackPressed()
        }

        rv_gallery_pic.layoutManager = GridLayoutManager(activity!!, 4)
        rv_gallery_pic.setPadding(0, 12, 0, 0)

        iv_photo_gallery_change_mode.clickDelay {
            changeCropMode()
        }

        // Slides the album list in from one of its own heights above its rest position, and
        // moveOutAni reverses that. Both last kAniDuration milliseconds.
        moveInAni = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
            0f, TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF,
            0f
        )
        moveInAni.duration = kAniDuration.toLong()


        moveOutAni = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
            0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
            -1f
        )

        moveOutAni.duration = kAniDuration.toLong()
        // One finger drags the preview and two fingers scale it. Lifting the finger ends the
        // gesture and re-fits the image to the frame.
        view_photo_gallery_main.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                // Returning false before any bitmap is loaded lets the touch pass through
                // unhandled.
                if (!hasBitmap) {
                    return false
                }
                // Masking out the pointer index makes ACTION_POINTER_DOWN match whichever extra
                // finger goes down.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN -> {
                        x_move = event.x
                        y_move = event.y
                    }
                    MotionEvent.ACTION_UP -> {
                        // If checkSize resized the preview, it has already posted checkBorder, so
                        // checkBorder is called directly only when no resize happened.
                        flag = 0
                        if (!checkSize()) {
                            checkBorder()
                        }
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        x1 = event.getX(0)
                        y1 = event.getY(0)
                        x2 = event.getX(1)
                        y2 = event.getY(1)
                        distance = calculateDistance(x1, x2, y1, y2)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // flag locks a gesture to one kind. Once a drag starts, a second finger
                        // does not zoom, and once a zoom starts, the remaining finger does not
                        // drag until ACTION_UP.
                        if (event.pointerCount >= 2 && flag != 1) {
                            flag = 2
                            val newDistance =
                                calculateDistance(event.getX(1), event.getX(0), event.getY(1), event.getY(0))
                            if (newDistance > distance) {// 放大
                                // Growth is damped to a fourth root and then scaled by width/20.
                                // For example, with the spread up by 32 px and a width of 1080:
                                // sqrt(sqrt(32)/2) ≈ 1.68, truncated to 1, times 54 gives w = 54.
                                // Height grows by w/ratio, which keeps the aspect ratio.
                                var w = calculateX(newDistance - distance).toInt()
                                w *= iv_photo_gallery_main.layoutParams.width / 20
                                val ratio = iv_photo_gallery_main.layoutParams.width.toFloat()
                                    .div(iv_photo_gallery_main.layoutParams.height.toFloat())
                                iv_photo_gallery_main.layoutParams!!.width += w
                                iv_photo_gallery_main.layoutParams!!.height += (w / ratio).toInt()
                                // Reassigning the same params object makes the view lay itself out
                                // again at the new size.
                                iv_photo_gallery_main.layoutParams = iv_photo_gallery_main.layoutParams
                            } else {// 缩小
                                var w = calculateX(distance - newDistance).toInt()
                                w *= iv_photo_gallery_main.layoutParams.width / 20
                                // Small shrinks truncate to 0, so nothing changes until the
                                // fingers close far enough to produce a whole step.
                                if (w > 0) {
                                    val ratio = iv_photo_gallery_main.layoutParams.width.toFloat()
                                        .div(iv_photo_gallery_main.layoutParams.height.toFloat())
                                    iv_photo_gallery_main.layoutParams!!.width -= w
                                    iv_photo_gallery_main.layoutParams!!.height -= (w / ratio).toInt()
                                    iv_photo_gallery_main.layoutParams = iv_photo_gallery_main.layoutParams
                                }
                            }
                            // Each move event scales by the change since the previous event, not
                            // since the second finger landed.
                            distance = newDistance
                        } else if (flag != 2 && event.pointerCount == 1) {
                            flag = 1
                            iv_photo_gallery_main.x += event.x - x_move
                            iv_photo_gallery_main.y += event.y - y_move
                            x_move = event.x
                            y_move = event.y
                        }
                    }
                }
                return true
            }
        })

        tv_photo_gallery_finish.visibility = View.VISIBLE
        tv_photo_gallery_finish.clickDelay {
            // Shows a "choose a photo" toast and returns nothing while no cell is checked.
            if (checkedList.isEmpty()) {
                (activity as PhotoGalleryActivity).showToast("请选择一张照片")
                return@clickDelay
            }
            val intent = Intent()
            val stringBuilder = StringBuilder()
            for (i in 0 until checkedList.size) {
                val index = checkedList[i]
                // A checked position with no stored crop is skipped, so fewer paths than checks
                // can come back.
                if (bitmapMap.containsKey(index)) {
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append(",")
                    }
                    stringBuilder.append(BitmapUtil.saveBitmap(activity!!, bitmapMap[index]!!))
                }
            }

            // The caller receives the values from BitmapUtil.saveBitmap joined with commas, in
            // check order.
            intent.putExtra(EXTRA_PATHS, stringBuilder.toString())
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
    }

    // Pushes the preview until it covers the frame. Right and bottom gaps are closed first by
    // shifting right or down, then the left and top edges are clamped, so the clamps win when the
    // image is smaller than the frame. Example: frame at x 0 with width 1080, image at x -300 with
    // width 1200: its right edge at 900 leaves a gap of 180, and x becomes -120.
    fun checkBorder() {

        if (iv_photo_gallery_main.x + iv_photo_gallery_main.width < view_photo_gallery_main.layoutParams.width.toFloat() + view_photo_gallery_main.x) {
            iv_photo_gallery_main.x += (view_photo_gallery_main.layoutParams.width.toFloat() + view_photo_gallery_main.x
                    - iv_photo_gallery_main.x - iv_photo_gallery_main.width)

        }
        if (iv_photo_gallery_main.y + iv_photo_gallery_main.height < view_photo_gallery_main.layoutParams.height.toFloat() + view_photo_gallery_main.y + extraHeight) {
            iv_photo_gallery_main.y += (view_photo_gallery_main.layoutParams.height.toFloat() + extraHeight + view_photo_gallery_main.y
                    - iv_photo_gallery_main.y - iv_photo_gallery_main.height)
        }

        if (iv_photo_gallery_main.x > view_photo_gallery_main.x) {
            iv_photo_gallery_main.x = view_photo_gallery_main.x
        }
        if (iv_photo_gallery_main.y > view_photo_gallery_main.y + extraHeight) {
            iv_photo_gallery_main.y = view_photo_gallery_main.y + extraHeight
        }

        crop()
    }

    // Maps the frame's area back to bitmap pixels by dividing by the display scale. Example: a
    // 4000 px bitmap shown 2160 wide gives ratio 0.54, so a 120 px offset becomes 222 px and a
    // 1080 px frame becomes 2000 px.
    private fun crop() {
        val ratio = iv_photo_gallery_main.layoutParams.width.toFloat().div(curBitmap.width)

        val startX = abs(iv_photo_gallery_main.x - view_photo_gallery_main.x).div(ratio)
        val startY = abs(iv_photo_gallery_main.y - view_photo_gallery_main.y - extraHeight).div(ratio)
        var cropWidth = view_photo_gallery_main.layoutParams.width.div(ratio)
        var cropHeight = view_photo_gallery_main.layoutParams.height.div(ratio)
        if (startX + cropWidth - curBitmap.width < 10) {
            cropWidth -= 10
        }
        if (startY + cropHeight - curBitmap.height < 10) {
            cropHeight -= 10
        }

        // If the region still reaches past the bitmap, Bitmap.createBitmap would throw, so nothing
        // is stored and any earlier crop for this position stays.
        if (startX + cropWidth > curBitmap.width || startY + cropHeight > curBitmap.height) {
            return
        }
        val bitmap = Bitmap.createBitmap(
            curBitmap,
            startX.toInt(),
            startY.toInt(),
            cropWidth.toInt(),
            cropHeight.toInt()
        )
        // Clears crops left over from previews that were looked at but never checked.
        bitmapMap.keys.retainAll { it == curIndex || checkedList.contains(it) }
        bitmapMap[curIndex] = bitmap
    }


    // Returns true when it resized the preview. It resizes when fit is true or when the preview's
    // short side is below screenWidth. checkBorder is posted 50 ms later so it reads the position
    // and size after the new layout pass.
    fun checkSize(fit: Boolean = false): Boolean {
        var flag = false
        when {
            // Landscape: if the view is shorter than the screen width, or fit is set (a new
            // image), the height becomes screenWidth in 1:1 mode, or else screenWidth *
            // max(h/w, 0.75). For 4000x2000 at screenWidth 1080: 0.5 becomes 0.75, height 810,
            // width 1620.
            curBitmap.width > curBitmap.height -> {
                if (fit || iv_photo_gallery_main.height < screenWidth) {
                    flag = true
                    val rawRatio = curBitmap.height.toFloat().div(curBitmap.width)
                    val ratio = if (rawRatio >= 0.75f) rawRatio else 0.75f
                    iv_photo_gallery_main.layoutParams.height =
                        if (currentMode == oneOneMode) screenWidth else (screenWidth * ratio).toInt()
                    iv_photo_gallery_main.layoutParams.width =
                        (iv_photo_gallery_main.layoutParams.height.div(rawRatio)).toInt()
                    iv_photo_gallery_main.requestLayout()
                }
            }
            else -> {
                // Portrait and square images take this branch. Width is screenWidth in 1:1 mode,
                // or else screenWidth / min(h/w, 4/3), and height follows the true ratio. For
                // 3000x4000 at 1080, the other mode gives width 810 and height 1080, while 1:1
                // gives 1080 by 1440.
                if (fit || iv_photo_gallery_main.width < screenWidth) {
                    flag = true
                    val rawRatio = curBitmap.height.toFloat().div(curBitmap.width)
                    val ratio = if (rawRatio <= 4f / 3) rawRatio else 4f / 3
                    //矩形 上下裁剪
                    iv_photo_gallery_main.layoutParams.width =
                        if (currentMode == oneOneMode) screenWidth else (screenWidth.div(ratio)).toInt()
                    iv_photo_gallery_main.layoutParams.height =
                        (iv_photo_gallery_main.layoutParams.width.times(rawRatio)).toInt()
                    iv_photo_gallery_main.requestLayout()
                }
            }
        }

        if (flag) {
            iv_photo_gallery_main.postDelayed({
                checkBorder()
            }, 50)
        }
        return flag
    }

    // Straight-line distance between two points. The ACTION_MOVE call passes its pointers in a
    // different order, but the squared differences make the result the same.
    private fun calculateDistance(x1: Float, x2: Float, y1: Float, y2: Float): Float {
        val x = x2 - x1
        val y = y2 - y1
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    // Returns the fourth root of the distance divided by sqrt(2), which makes large finger moves
    // zoom far less than in proportion.
    private fun calculateX(distance: Float): Float {
        return sqrt(sqrt(distance.toDouble()) / 2).toFloat()
    }

    @SuppressLint("InlinedApi")
    private fun getImages() {
        // Without mounted external storage it shows a toast and starts no scan.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            (activity!! as BaseActivity).showToast("检测到没有内存卡")
            return
        }
        Thread(GetImagesTask(this)).start()
    }


    // Resets the preview and the adapter's highlight, and empties mCurImagePaths before starting
    // the task for all images.
    @Synchronized
    fun showAllImages() {
        if (activity == null || activity!!.isDestroyed) return
        hasBitmap = false
        iv_photo_gallery_default.visibility = View.VISIBLE
        mCurImagePaths.clear()
        mAdapter?.checkedNow = -1
        Thread(ShowAllImagesTask(this)).start()
    }

    // Starts the folder task only when mImgDir is a directory with at least one entry. Unlike
    // showAllImages, it does not clear mCurImagePaths here.
    private fun showImages() {
        if (activity == null || activity!!.isDestroyed) return
        hasBitmap = false
        iv_photo_gallery_default.visibility = View.VISIBLE
        if (mImgDir.isDirectory) {
            val files = mImgDir.listFiles()
            if (files.isNullOrEmpty()) {
                return
            }
            Thread(ShowImagesTask(this)).start()
        }
    }

    // Synchronized on the fragment, like showAllImages. It builds and attaches the adapter on the
    // first call, and later calls only rebind mCurImagePaths. Either way the crop mode returns to
    // 1:1.
    @Synchronized
    fun updateImages() {
        if (activity == null || activity!!.isDestroyed) return
        if (mAdapter == null) {
            mAdapter = PicAdapter(activity!!)
            mAdapter!!.setOnClickListener(object : OnItemClickListenerNeedPosition<String> {
                override fun onItemClick(item: String, rootView: View, position: Int) {
                    // A tap on the check area toggles the cell. A tap anywhere else only previews
                    // it.
                    if (rootView.id == R.id.fl_image_item_check) {
                        if (checkedList.contains(position)) {
                            checkedList.remove(position)
                        } else {
                            // At the limit, for example a fourth check when mCount is 3, a toast
                            // appears and the list is unchanged. A newly checked cell is also
                            // previewed.
                            if (checkedList.size == mCount) {
                                (activity!! as BaseActivity).showToast("最多${mCount}张图")
                            } else {
                                mAdapter!!.checkedNow = position
                                currentMode = oneOneMode
                                showMainImg(item, position)
                                checkedList.add(position)
                            }

                        }

                        // The activity's bottom tab stays hidden while at least one cell is
                        // checked.
                        if (checkedList.isNotEmpty()) {
                            (activity!! as PhotoGalleryActivity).visibilityBottomTab(View.GONE)
                        } else {
                            (activity!! as PhotoGalleryActivity).visibilityBottomTab(View.VISIBLE)
                        }

                        mAdapter!!.checkedList = checkedList
                        mAdapter!!.notifyDataSetChanged()
                    } else {
                        // Tapping the cell already previewed does not reload it.
                        if (mAdapter!!.checkedNow == position) return
                        mAdapter!!.checkedNow = position
                        mAdapter!!.notifyDataSetChanged()
                        currentMode = oneOneMode
                        showMainImg(item, position)
                    }
                }
            })
            mAdapter?.setData(mCurImagePaths)
            mAdapter?.checkedNow = -1
            mAdapter?.mCount = mCount
            mAdapter!!.checkedList = checkedList
            rv_gallery_pic.adapter = mAdapter
            currentMode = oneOneMode
        } else {
            mAdapter?.setData(mCurImagePaths)
            mAdapter?.notifyDataSetChanged()
            currentMode = oneOneMode
        }
    }

    // currentMode switches between oneOneMode (1) and otherMode (0), and picking an image from the
    // grid resets it to 1:1.
    val oneOneMode = 1
    var currentMode = oneOneMode
    private var otherMode = 0
    private lateinit var currentPath: String
    private var currentPosition: Int = 0

    // extraHeight is refreshed before the null check. The bitmap loads through ImageUtil with a
    // failure drawable, and the callback sets an initial size before checkSize(true) sets the
    // final one for both orientations.
    fun showMainImg(path: String?, position: Int) {
        extraHeight =
            (toolbar_photo_gallery.height + toolbar_photo_gallery.y)
        if (path == null) return
        currentPath = path
        currentPosition = position
        ImageUtil.getBitmap(activity!!, path, resources.getDrawable(R.drawable.loading_img_failed)) { bitmap ->
            hasBitmap = true
            iv_photo_gallery_default.visibility = View.GONE
            curIndex = position
            curBitmap = bitmap
            tv_hint.visibility = View.VISIBLE
            tv_mode.visibility = View.INVISIBLE
            val ratio = curBitmap.width.toFloat().div(curBitmap.height)
            if (curBitmap.width < curBitmap.height) {
                iv_photo_gallery_main.layoutParams.width = screenWidth
                iv_photo_gallery_main.layoutParams.height = (screenWidth.times(ratio)).toInt()
            } else {
                // A landscape image's other frame is 4:3, as a portrait's is 3:4: changing mode
                // switches between 1 and 0.
                otherMode = 0
                iv_photo_gallery_main.layoutParams.height = screenWidth
                if (currentMode == oneOneMode) {
                    iv_photo_gallery_main.layoutParams.height = screenWidth
                } else {
                    iv_photo_gallery_main.layoutParams.height = (screenWidth.times(.75f)).toInt()
                }
                iv_photo_gallery_main.layoutParams.width = (iv_photo_gallery_main.layoutParams.height.div(ratio)).toInt()
            }
            iv_photo_gallery_main.setImageBitmap(curBitmap)
            checkSize(true)
        }
    }


    // Ignored until a bitmap has loaded. It flips the mode and reloads the same path and position,
    // which re-runs the sizing and the crop.
    private fun changeCropMode() {
        if (!hasBitmap) return
        currentMode = if (currentMode == oneOneMode) {
            otherMode
        } else {
            oneOneMode
        }
        showMainImg(currentPath, currentPosition)
    }

    // Caps the folder list at 60% of the window's height. Choosing a folder clears all checks and
    // stored crops, shows the bottom tab again, and reloads the grid.
    fun showAlbum() {
        albumFlag = true
        rv_album.layoutManager = LinearLayoutManager(activity!!)
        rv_album.mMaxHeight = (
            (activity!!.window.decorView.height * .6).toInt()
        )
        val albumAdapter = AlbumAdapter(activity!!)
        albumAdapter.setOnClickListener(object : OnItemClickListenerOnlyItem<ImageFolder> {
            override fun onItemClick(item: ImageFolder, view: View) {
                checkedList.clear()
                bitmapMap.clear()
                mAdapter?.notifyDataSetChanged()
                (activity!! as PhotoGalleryActivity).visibilityBottomTab(View.VISIBLE)
                // The entry whose name matches the all_photo string lists every image, and any
                // other entry lists only its own directory.
                if (item.name == getString(R.string.all_photo)) {
                    showAllImages()
                } else {
                    mImgDir = File(item.dir)
                    showImages()
                }
                dismissAlbum()
                tv_photo_gallery_title.text = item.name
            }
        })
        albumAdapter.setData(mImageFolders)
        rv_album.adapter = albumAdapter
        rv_album.visibility = View.VISIBLE
        view_album_mask.visibility = View.VISIBLE
        view_album_mask.clickDelay {
            dismissAlbum()
        }
        view_album_arrow.setBackgroundResource(R.drawable.icon_pack_up)
        rv_album.startAnimation(moveInAni)
    }

    // Hides the list and its mask at once and plays the slide-out animation.
    fun dismissAlbum() {
        albumFlag = false
        rv_album.visibility = View.GONE
        view_album_mask.visibility = View.GONE
        view_album_arrow.setBackgroundResource(R.drawable.icon_expand)
        rv_album.startAnimation(moveOutAni)
    }

    // True while at least one cell is checked.
    fun isChanged(): Boolean {
        return checkedList.isNotEmpty()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class EditStatus(
        var x: Float,
        var y: Float,
        var width: Int,
        var height: Int,
        var index: Int
    )

}
