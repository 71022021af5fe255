/*
 * setData stores the list, puts a fresh BannerPagerAdapter over it and rebuilds one dot ImageView
 * per item. Both the page-change listener set up in init and the end of setData go through
 * selectDot, which gives the dot at the current position the selected drawable. The adapter reads
 * the shared list field on every call, so the list is replaced only through setData, which also
 * recreates the adapter. onMeasure reads the same list to size the banner.
 */
package com.quanedex.xiaozhuo.ui.find

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

/**
 * The banner at the top of the find and post lists: one page per item, a dot per page when there
 * is more than one, and a tap opens the item's jump_url (phone login first when the item needs a
 * login and the user has none). Without a fixed height from its parent it takes the first item's
 * aspect ratio.
 */
class ImageChoiceHeader(context: Context) : FrameLayout(context) {
    private val viewPager = ViewPager(context)
    private val dots = LinearLayout(context)
    private var list: List<FindHeadBannerItem> = emptyList()

    init {
        // The pager is added first, so the dot row added after it draws on top, centered at the
        // bottom and 10dp above the edge.
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(dots, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
            bottomMargin = DensityUtil.dip2px(context, 10)
        })
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectDot(position)
            }
        })
    }

    fun setData(list: List<FindHeadBannerItem>?) {
        // A null list becomes empty: the adapter then reports zero pages, no dots are added, and
        // onMeasure falls back to the parent's height spec.
        this.list = list ?: emptyList()
        viewPager.adapter = BannerPagerAdapter()
        dots.removeAllViews()
        // A single item gets no dot row, so one page shows no indicator. The last dot gets no
        // right padding, so 3 items give two 5dp gaps.
        if (this.list.size > 1) {
            for (i in this.list.indices) {
                val dot = ImageView(context)
                if (i != this.list.size - 1) {
                    dot.setPadding(0, 0, DensityUtil.dip2px(context, 5), 0)
                }
                dots.addView(dot)
            }
        }
        selectDot(0)
        // The first item's image size may differ from the previous list's, so the height computed
        // in onMeasure has to be worked out again.
        requestLayout()
    }

    private fun selectDot(position: Int) {
        for (i in 0 until dots.childCount) {
            (dots.getChildAt(i) as ImageView).setImageResource(
                if (i == position) R.drawable.ic_item_process_selected_white else R.drawable.ic_item_process_unselected
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val info = list.firstOrNull()?.ext_content_info
        val imageWidth = info?.image_width?.toFloatOrNull()
        val imageHeight = info?.image_height?.toFloatOrNull()
        // Only a height that is not EXACTLY is replaced. For example, a 1080px width with image
        // sizes 750 and 400 gives 1080*400/750 = 576px. A missing, non-numeric or zero width keeps
        // the parent's spec.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && imageWidth != null && imageHeight != null && imageWidth > 0) {
            val height = (MeasureSpec.getSize(widthMeasureSpec) * imageHeight / imageWidth).toInt()
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    inner class BannerPagerAdapter : PagerAdapter() {
        override fun getCount(): Int = list.size

        /**
         * Each page's key object is the ImageView itself, which instantiateItem returns and
         * destroyItem removes.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = list[position]
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageUtil.showImageView(context, imageView, item.ext_content_info?.image_original ?: item.content_info?.image_middle)
            imageView.clickDelay {
                if (item.need_login == 1 && !XiaoZhuoApplication.account.isLogin()) {
                    context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                } else {
                    SchemeUtil.openWebViewOrScheme(context, item.jump_url ?: "")
                }
            }
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
