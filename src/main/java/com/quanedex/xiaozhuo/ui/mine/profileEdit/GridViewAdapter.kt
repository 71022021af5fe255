/*
 * Fills a fixed number of photo-grid cells from a list of ImageBean items and keeps that list in
 * step with drag reordering in a HandyGridView. getCount returns the constructor's size, so cells
 * at or past the list length become add slots that isFixed reports as fixed, while earlier cells
 * show an image or a video preview with an optional upload-progress ring. Moves reported through
 * onItemMoved reorder the list directly, and the grid is only redrawn once the dragged item is
 * released. Delete taps are passed back by position through deleteFunc, leaving removal to the
 * caller.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.quanedex.framework.ui.floatingView.CycleItem
import com.quanedex.framework.ui.floatingView.MainCycleView
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.HandyGridView
import com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.scrollrunner.OnItemMovedListener
import com.quanedex.xiaozhuo.utils.RoundImageView

/**
 * size sets the total cell count apart from the list length; when isIns is true every filled cell
 * shows its close button, even a lone one.
 */
class GridViewAdapter(
    private val context: Context,
    dataList: MutableList<ImageBean>,
    private val size: Int,
    private val deleteFunc: (position: Int) -> Unit,
    var isIns: Boolean = false
) : BaseAdapter(), OnItemMovedListener {
    /**
     * Set from the parent of the first getView call, which must be a HandyGridView or the cast
     * throws.
     */
    private var mGridView: HandyGridView? = null
    private var mDatas: MutableList<ImageBean> = mutableListOf()

    // 是否需要显示头像标记
    var isNeedAvatarMark = true

    init {
        // Keeps the caller's list by reference, so moves applied in onItemMoved reorder the
        // caller's list as well.
        mDatas = dataList
    }

    /**
     * Swaps in a new list by reference and redraws; the cell count still comes from size.
     */
    fun setData(dataList: MutableList<ImageBean>) {
        mDatas = dataList
        notifyDataSetChanged()
    }

    /**
     * For example, size 6 with 4 items gives 4 media cells and 2 add cells.
     */
    override fun getCount() = size

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Throws for add-slot positions, since they lie past the list end.
     */
    override fun getItem(position: Int) = mDatas[position]

    override fun getView(position: Int, iview: View?, parent: ViewGroup): View {
        if (mGridView == null) {
            mGridView = parent as HandyGridView
        }
        // A recycled view keeps its previous state, so every child is reset below before this
        // position is filled.
        val view: View = iview ?: LayoutInflater.from(context).inflate(
            R.layout.profile_setting_photo_item,
            parent, false
        )
        // Rebound on each call so a recycled view reports its current position, not the one it was
        // first built for.
        view.findViewById<ImageView>(R.id.iv_photo_item_close).clickDelay {
            deleteFunc.invoke(position)
        }
        view.findViewById<ImageView>(R.id.iv_photo_item_avatar_mark).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_photo_item_close).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_photo_item_add).visibility = View.VISIBLE
        view.findViewById<RoundImageView>(R.id.iv_photo_item_main).setImageDrawable(null)
        view.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.fl_no_media).visibility = View.GONE
        // Only positions inside the list get media; the rest stay as add slots with the add icon.
        if (position < mDatas.size) {
            view.findViewById<ImageView>(R.id.iv_photo_item_add).visibility = View.GONE
            //只有一张图片的时候，不允许删除
            if (!isIns) {
                // With two items both show a close button; with one it stays hidden.
                view.findViewById<ImageView>(R.id.iv_photo_item_close).visibility =
                    if (mDatas.size > 1) View.VISIBLE else View.GONE
            } else {
                view.findViewById<ImageView>(R.id.iv_photo_item_close).visibility = View.VISIBLE
            }

            // The mark follows position 0, so after a drag whichever item lands first carries it.
            if (position == 0 && isNeedAvatarMark) {
                view.findViewById<ImageView>(R.id.iv_photo_item_avatar_mark).visibility =
                    View.VISIBLE
            }
            // A type other than 1 or 2 leaves the cell empty, with no add icon.
            if (mDatas[position].type == 1) {
                ImageUtil.showImageView(
                    context,
                    view.findViewById(R.id.iv_photo_item_main),
                    mDatas[position].image_url
                )
                view.findViewById<FrameLayout>(R.id.fl_no_media).visibility = View.GONE
                view.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
            } else if (mDatas[position].type == 2) {
                // With neither GIF preview nor video_path the placeholder shows; otherwise the GIF
                // preview is used, falling back to video_path.
                if (mDatas[position].video_gif_preview_path.isNullOrEmpty() && mDatas[position].video_path.isNullOrEmpty()) {
                    view.findViewById<FrameLayout>(R.id.fl_no_media).visibility = View.VISIBLE
                } else {
                    view.findViewById<FrameLayout>(R.id.fl_no_media).visibility = View.GONE
                    ImageUtil.showImageView(
                        context,
                        view.findViewById<RoundImageView>(R.id.iv_photo_item_main),
                        mDatas[position].video_gif_preview_path.takeUnless { it.isNullOrEmpty() } ?: mDatas[position].video_path
                    )
                }
                // The ring is split into a white done part and a black remaining part, e.g. 30
                // gives 30 and 70.
                if (mDatas[position].isShowPercent) {
                    view.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_percent_text).text =
                        "${mDatas[position].percent}%"
                    view.findViewById<MainCycleView>(R.id.cv_percent).setData(
                        listOf(
                            CycleItem(
                                Color.parseColor("#ffffff"),
                                mDatas[position].percent.toFloat()
                            ),
                            CycleItem(
                                Color.parseColor("#000000"),
                                100f - mDatas[position].percent.toFloat()
                            )
                        )
                    )
                    view.findViewById<MainCycleView>(R.id.cv_percent).invalidate()
                } else {
                    view.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
                }
            }
        }
        return view
    }

    /**
     * A move whose target is an add slot is dropped, e.g. moving 1 to 5 with 4 items; otherwise
     * the item is removed and reinserted, shifting those in between.
     */
    override fun onItemMoved(from: Int, to: Int) {
        if (to < mDatas.size) {
            val bean = mDatas.removeAt(from)
            mDatas.add(to, bean)
        }
    }

    override fun isFixed(position: Int): Boolean {
        return position >= mDatas.size
    }

    /**
     * Redraws once after a drag ends, so close buttons and the avatar mark follow the new order.
     */
    override fun onItemRelease() {
        notifyDataSetChanged()
    }
}
