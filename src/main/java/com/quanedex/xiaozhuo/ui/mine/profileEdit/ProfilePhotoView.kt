/*
 * A RelativeLayout that builds a grid of mCount square slots, three per row, the first time it is
 * measured, then fills those slots from the photos list. onMeasure works out the slot size from
 * the measured width, inflates and positions the slot views once, and calls changeData on every
 * measure pass. changeData first puts every slot back into an empty "add" state, then restyles one
 * slot per photo: close button, first-slot marks, and either an image or a video preview with
 * optional upload progress. Taps on a slot's close or main image go to deleteFunc or clickFunc
 * with that slot's index.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.quanedex.framework.ui.floatingView.CycleItem
import com.quanedex.framework.ui.floatingView.MainCycleView
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.RoundImageView

/**
 * Slot i shows photos[i], so photos must not hold more entries than there are slots (mCount when
 * the slots were created).
 */
class ProfilePhotoView(context: Context,
                       private var photos: List<ImageBean>,
                       val deleteFunc: (Int) -> Unit,
                       val clickFunc: (Int) -> Unit,
                       val changeFunc: (Int, Int) -> Unit,
                       private var isRound: Boolean = true,
                       var isIns: Boolean = false)
    : RelativeLayout(context) {

    private val mColumnCount = 3
    /**
     * Read only when the slot array is first created, so changing it after the first measure pass
     * does not change the slot count.
     */
    var mCount = 9
    private var mItemViewArray: Array<View?>? = null
    private var mWidth: Float = 0.toFloat()
    private var mHeight: Float = 0.toFloat()
    private var mContentWidth: Int = 0
    private var mItemWidth: Int = 0
    private var mItemHeight: Int = 0
    /**
     * A value in dp, subtracted once from the measured width, so it covers both sides together.
     */
    var mMargin = 32
    private val mRowGap = 10
    private val mColumnGap = 10

    /**
     * Only the first slot can show this mark, and only when it holds a photo.
     */
    var isNeedAvatarMark = true

    var isNeedCoverMark = false

    init {
        this.setClipChildren(false)
        this.setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: a width of 1080px at density 3 gives 1080 - 96 = 984px. The two 10dp gaps
        // (60px) leave 924px of content, so each slot is 308px square.
        mWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat() - DensityUtil.dip2px(context, mMargin)
        mHeight = MeasureSpec.getSize(heightMeasureSpec).toFloat()
        mContentWidth = mWidth.toInt() - DensityUtil.dip2px(context, mColumnGap * (mColumnCount - 1))
        mItemWidth = mContentWidth / mColumnCount
        mItemHeight = mItemWidth
        // Slot views are made only once. Later measure passes keep their layout params and size
        // and only restyle them through changeData.
        if (mItemViewArray == null) {
            val itemCount = mCount
            mItemViewArray = arrayOfNulls(itemCount)
            for (i in 0 until itemCount) {
                mItemViewArray!![i] = LayoutInflater.from(this.context).inflate(R.layout.profile_setting_photo_item, null)
                // Ids start at 1. Later slots use these ids in their RIGHT_OF and BELOW rules.
                val id = i + 1
                mItemViewArray!![i]!!.id = id
                val mItemLayoutParams = LayoutParams(mItemWidth, mItemHeight)

                // Lay the items out as a grid: right of the previous item, below the item one row up
                if (i % mColumnCount != 0) {
                    mItemLayoutParams.addRule(RelativeLayout.RIGHT_OF, mItemViewArray!![i - 1]!!.id)
                }
                if (i >= mColumnCount) {
                    mItemLayoutParams.addRule(RelativeLayout.BELOW, mItemViewArray!![i - mColumnCount]!!.id)
                }
                // rowCount rounds up: with mCount 9 it is 3. rowNum is the 1-based row of this
                // slot: id 6 gives 2, so it gets a bottom gap; id 7 gives 3, so it does not.
                val newMCount = mCount % mColumnCount
                val rowCount = mCount / mColumnCount + if (newMCount != 0) 1 else 0
                val rowNum = id / mColumnCount + if (id % mColumnCount != 0) 1 else 0
                if (rowNum < rowCount) {
                    mItemLayoutParams.bottomMargin = DensityUtil.dip2px(context, mRowGap)
                }
                // Only slots in the first two columns (ids not divisible by 3) get the gap on
                // their right.
                if (id % mColumnCount != 0) {
                    mItemLayoutParams.rightMargin = DensityUtil.dip2px(context, mColumnGap)
                }

                // The lambda captures the slot index i, not a photo, so callers must map the index
                // to the current photos list themselves.
                mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_close).clickDelay {
                    deleteFunc.invoke(i)
                }
                mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_main).clickDelay {
                    clickFunc.invoke(i)
                }
                this.addView(mItemViewArray!![i], mItemLayoutParams)
            }
        }
        // Runs on every measure pass, so a requestLayout also refreshes the slot contents.
        changeData()
    }

    /**
     * While this is true, changeData returns without touching any slot, so the grid keeps its
     * current look during a drag.
     */
    var isDragging = false

    fun changeData() {
        if (!isDragging) {
            // Every slot is reset first, so slots past photos.size show the add icon and have no
            // image.
            for (i in mItemViewArray!!.indices) {
                mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_avatar_mark).visibility = GONE
                mItemViewArray!![i]!!.findViewById<TextView>(R.id.iv_photo_item_cover_mark).visibility =  View.GONE
                mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_close).visibility = View.GONE
                mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_add).visibility = View.VISIBLE
                mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_main).setImageDrawable(null)
                mItemViewArray!![i]!!.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
                mItemViewArray!![i]!!.findViewById<FrameLayout>(R.id.fl_no_media).visibility = View.GONE
                // Square corners are made by setting the border to 0 on the RoundImageView.
                if (!isRound) {
                    mItemViewArray!![i]!!.findViewById<RoundImageView>(R.id.iv_photo_item_main).setBorder(0)
                }
            }

            for (i in photos.indices) {

                // Outside isIns mode the close button is hidden when only one photo is left, so it
                // cannot be removed from here. In isIns mode it always shows.
                if (!isIns) {
                    mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_close).visibility = if (photos.size > 1) View.VISIBLE else View.GONE
                } else {
                    mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_close).visibility = View.VISIBLE
                }
                mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_add).visibility = View.GONE

                if (i == 0 && isNeedAvatarMark) {
                    mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_avatar_mark).visibility = View.VISIBLE
                }

                mItemViewArray!![i]!!.findViewById<TextView>(R.id.iv_photo_item_cover_mark).visibility = if (i == 0 && isNeedCoverMark) View.VISIBLE else View.GONE

                // Type 1 is loaded as an image and type 2 as a video preview. Any other type, or
                // null, leaves the slot blank but with add hidden and close still set.
                if (photos[i].type != null && photos[i].type == 1) {
                    ImageUtil.showImageView(context, mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_main), photos[i].image_url)
                    mItemViewArray!![i]!!.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
                    mItemViewArray!![i]!!.findViewById<FrameLayout>(R.id.fl_no_media).visibility = View.GONE

                } else if (photos[i].type != null && photos[i].type == 2) {

                    // The placeholder appears only when neither a preview nor a video path exists.
                    if ((photos[i].video_gif_preview_path.isNullOrEmpty()) && (photos[i].video_path.isNullOrEmpty())) {
                        mItemViewArray!![i]!!.findViewById<FrameLayout>(R.id.fl_no_media).visibility = View.VISIBLE
                    } else {
                        mItemViewArray!![i]!!.findViewById<FrameLayout>(R.id.fl_no_media).visibility = View.GONE
                        // The GIF preview is preferred, and video_path is used only when the
                        // preview is null or empty.
                        ImageUtil.showImageView(context, mItemViewArray!![i]!!.findViewById<ImageView>(R.id.iv_photo_item_main), photos[i].video_gif_preview_path.takeUnless { it.isNullOrEmpty() }
                                ?: photos[i].video_path)
                    }

                    // Progress is drawn as two arcs. For example, percent 30 gives a white part of
                    // 30 and a black part of 70.
                    if (photos[i].isShowPercent) {
                        mItemViewArray!![i]!!.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE
                        mItemViewArray!![i]!!.findViewById<TextView>(R.id.tv_percent_text).text = "${photos[i].percent}%"

                        mItemViewArray!![i]!!.findViewById<MainCycleView>(R.id.mcvProgress).setData(
                                listOf(
                                        CycleItem(Color.parseColor("#ffffff"), photos[i].percent.toFloat()),
                                        CycleItem(Color.parseColor("#000000"), (100 - photos[i].percent).toFloat())
                                )
                        )
                        mItemViewArray!![i]!!.findViewById<MainCycleView>(R.id.mcvProgress).invalidate()
                    } else {
                        mItemViewArray!![i]!!.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
                    }
                }
            }
        }
    }


}
