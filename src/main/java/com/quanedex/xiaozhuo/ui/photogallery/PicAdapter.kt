/*
 * Binds a list of media paths into a four-column grid of square thumbnails with gaps, selection
 * badges and masks. The constructor derives the cell width from the screen width when the context
 * is a BaseActivity. setData must be called before the list is measured, because mPicPaths is
 * lateinit. On each bind, onBind works out margins from the row and column, loads the thumbnail
 * with Glide and forwards taps to the listener. It also renders state from the public fields
 * checkedList, checkedNow, mCount and type.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.TimeUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.photogallery.video.VideoGalleryActivity
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerNeedPosition

//图片视频的相册适配器
class PicAdapter(private val mContext: Context) : RecyclerView.Adapter<PicAdapter.PicViewHolder>() {
    private var onItemClickListenerNeedPosition: OnItemClickListenerNeedPosition<String>? = null
    /**
     * This default is kept only when the context is not a BaseActivity; otherwise init replaces
     * it.
     */
    private var mImageWidth = 261//图片宽度
    private lateinit var mPicPaths: List<String>
    private val mColumnCount = 4//瀑布列数
    /**
     * Holds positions in the order they were selected, and each position's index plus one is the
     * number drawn on its badge.
     */
    var checkedList = mutableListOf<Int>()
    var type = "image"
    /**
     * Acts as the selection limit: once checkedList holds this many positions, every unselected
     * cell gets the white mask.
     */
    var mCount = 3

    var checkedNow = 0//当前选中的照片

    init {
        if (mContext is BaseActivity) {
            val screenWidth = mContext.getScreenWidth()
            // Subtracts the three 12px gaps between four columns, so a width of 1080 gives (1080 -
            // 36) / 4 = 261.
            mImageWidth = (screenWidth - 12 * (4 - 1)) / 4
            Log.d("PicAdapter", "$screenWidth $mImageWidth")

        }
    }

    fun getMContext(): Context = mContext

    fun setOnClickListener(onItemClickListenerNeedPosition: OnItemClickListenerNeedPosition<String>) {
        this.onItemClickListenerNeedPosition = onItemClickListenerNeedPosition
    }

    fun setData(picPaths: List<String>) {
        this.mPicPaths = picPaths
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicViewHolder =
            PicViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.image_item, parent, false)
            )


    /**
     * Throws if setData has not been called yet.
     */
    override fun getItemCount(): Int = mPicPaths.size

    override fun onBindViewHolder(holder: PicViewHolder, position: Int) {
        holder.onBind(mPicPaths[position], position)
    }

    inner class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.layoutParams.width = mImageWidth
            itemView.layoutParams.height = mImageWidth
        }

        /**
         * Every piece of view state is set in both branches on each bind, because recycled holders
         * would otherwise keep an earlier item's margins, badge or masks. The right margin is 0
         * only on every fourth position, which is the last column.
         */
        @SuppressLint("CheckResult")
        fun onBind(path: String
                   , position: Int) {
            //瀑布留边 右边/非最后一行
            if ((1 + position) % 4 != 0)
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 12
            else (itemView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 0
            // The row count uses ceiling division, so 10 items in 4 columns gives 2 + 1 = 3 rows.
            val allLineCount = if (itemCount % mColumnCount == 0) {
                itemCount / mColumnCount
            } else itemCount / mColumnCount + 1
            // Gives the 1-based row of this position: position 5 gives 6 / 4 + 1 = row 2, and
            // position 7 gives 8 / 4 = row 2.
            val nowLineCount = if ((1 + position) % mColumnCount == 0) {
                (position + 1) / mColumnCount
            } else (position + 1) / mColumnCount + 1

            // Only the last row has no bottom gap, so with 10 items positions 8 and 9 fall on row
            // 3 and get 0.
            if (nowLineCount < allLineCount)
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 12
            else (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0

            // Decodes at 200x200 whatever the cell size is, and a failed load shows
            // loading_img_failed.
            Glide.with(mContext).load(path).error(R.drawable.loading_img_failed).override(200, 200).into(itemView.findViewById(R.id.iv_image_item) as ImageView)
            itemView.setOnClickListener {
                onItemClickListenerNeedPosition?.onItemClick(path, itemView, position)
            }

            // Passes the check frame as the view, unlike the whole-cell click above, so the same
            // listener receives both kinds of tap.
            itemView.findViewById<FrameLayout>(R.id.fl_image_item_check).clickDelay {
                onItemClickListenerNeedPosition?.onItemClick(path, itemView.findViewById<FrameLayout>(R.id.fl_image_item_check), position)
            }

            // Resets the badge to the unselected look first, and the checked branch below
            // overrides it.
            itemView.findViewById<TextView>(R.id.tv_image_item_check).run {
                background = mContext.resources.getDrawable(R.drawable.circle_black_5)
                text = null
            }

            itemView.findViewById<View>(R.id.view_image_item_mask).apply {
                visibility = if (position == checkedNow) View.VISIBLE else View.GONE
            }


            // indexOf gives the selection order, so with checkedList [7, 2] position 2 shows badge
            // 2.
            if (checkedList.contains(position)) {
                itemView.findViewById<TextView>(R.id.tv_image_item_check).run {
                    background = mContext.resources.getDrawable(R.drawable.oval_main_color)
                    text = (1 + checkedList.indexOf(position)).toString()
                }
            }
            itemView.findViewById<View>(R.id.view_image_item__white_mask).apply {
                visibility = if (!checkedList.contains(position) && mCount == checkedList.size) View.VISIBLE else View.GONE
            }

            // In video mode the selection UI is hidden and the duration comes from pathTimeMap,
            // where the !! throws if the path has no entry.
            if (type == "video") {
                itemView.findViewById<View>(R.id.view_image_item_mask).apply {
                    visibility = View.GONE
                }
                itemView.findViewById<FrameLayout>(R.id.fl_image_item_check).apply {
                    visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tv_image_item_time).apply {
                    visibility = View.VISIBLE
                    text = TimeUtil.msecToTime(VideoGalleryActivity.pathTimeMap[path]!!.toInt())
                }
            }
            // In the none type the mask, the check frame and the time label are all hidden.
            if(type == "none"){
                itemView.findViewById<View>(R.id.view_image_item_mask).apply {
                    visibility = View.GONE
                }
                itemView.findViewById<FrameLayout>(R.id.fl_image_item_check).apply {
                    visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tv_image_item_time).apply {
                    visibility = View.GONE
                }
            }
        }
    }
}
