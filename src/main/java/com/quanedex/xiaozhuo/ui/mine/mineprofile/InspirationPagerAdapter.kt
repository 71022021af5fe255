/*
 * Supplies the two pages of a ViewPager on the profile screen, and each page is a two-column
 * staggered RecyclerView built from scratch in instantiateItem. Page 0 shows defaultMine as its
 * default text and page 1 shows defaultLike. Creating a page stores its view in activity.views at
 * that position and shows the loading dialog. For page 0 it also asks the view model for
 * inspirations. Scroll listeners reach back into the activity: on another user's profile they hide
 * the orange container and back-to-top image, and on the user's own profile they slide the add
 * button in and out.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import com.quanedex.framework.util.DensityUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.RecyclerViewSpacesItemDecoration

class InspirationPagerAdapter(
    private val activity: MineProfileActivity
) : PagerAdapter() {
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        Log.d("MINEPROFILE", "init view")
        val view = LayoutInflater.from(activity).inflate(
            R.layout.inspiration_feed_list_vp_item_fragment,
            container,
            false
        )
        // Two spans laid out vertically give the two-column grid.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
        view.findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list).layoutManager =
            staggeredGridLayoutManager
        // Spacing for RecyclerViewSpacesItemDecoration is converted from dp to pixels so it scales
        // with screen density, and there is no bottom gap.
        val map = HashMap<String, Int>()
        map["top_decoration"] = DensityUtil.dip2px(activity, 10)
        map["bottom_decoration"] = 0
        map["left_decoration"] = DensityUtil.dip2px(activity, 5)
        map["right_decoration"] = DensityUtil.dip2px(activity, 6)
        view.findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list).addItemDecoration(
            RecyclerViewSpacesItemDecoration(map))
        // Horizontal padding is 10dp on the left and 9dp on the right, with none at the top or
        // bottom.
        view.findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list).setPadding(
            DensityUtil.dip2px(activity, 10), 0, DensityUtil.dip2px(activity, 9),
            0
        )
        view.findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Span assignments are recomputed whenever the scroll state changes, so the staggered
            // layout can rebalance items across both columns.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                (view.findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list).layoutManager as StaggeredGridLayoutManager).invalidateSpanAssignments()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The two overlay views are hidden only by a scroll step larger than 10dp in
                // either direction, and only when viewing someone else's profile. Nothing here
                // shows them again.
                if (Math.abs(dy) > DensityUtil.dip2px(activity, 10) && XiaoZhuoApplication.account.accountId != activity.mViewModel.targetAccountId) {
                    activity.findViewById<View>(R.id.fl_orange_container).visibility = View.GONE
                    activity.findViewById<View>(R.id.img_mine_profile_back_top).visibility = View.GONE
                }
            }
        })
        (view.findViewById<View>(R.id.tv_item_inspiration_feed_list_default) as TextView).text = if (position == 0) activity.mViewModel.defaultMine else activity.mViewModel.defaultLike
        // View.setOnScrollChangeListener exists only from API 23, and the add button is managed
        // only on the user's own profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.mViewModel.targetAccountId == XiaoZhuoApplication.account.accountId)
        {
            view.findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list).setOnScrollChangeListener { view, x, y, oldX, oldY ->
                if (y > oldY) {
                    // A reported y greater than oldY hides the add button. The early return keeps
                    // the exit animation from replaying while the button is already gone.
                    if (activity.findViewById<View>(R.id.iv_mine_profile_inspiration_add).visibility == View.GONE) {
                        return@setOnScrollChangeListener
                    }
                    activity.findViewById<View>(R.id.iv_mine_profile_inspiration_add).visibility = View.GONE
                    activity.findViewById<View>(R.id.iv_mine_profile_inspiration_add)
                        .startAnimation(
                            AnimationUtils.loadAnimation(activity, R.anim.translate_out_200)
                        )
                } else {
                    // Otherwise the button is shown, again animating only when its visibility
                    // actually changes.
                    if (activity.findViewById<View>(R.id.iv_mine_profile_inspiration_add).visibility == View.VISIBLE) {
                        return@setOnScrollChangeListener
                    }
                    activity.findViewById<View>(R.id.iv_mine_profile_inspiration_add).visibility = View.VISIBLE
                    activity.findViewById<View>(R.id.iv_mine_profile_inspiration_add)
                        .startAnimation(
                            AnimationUtils.loadAnimation(activity, R.anim.translate_in_200)
                        )
                }
            }
        }
        container.addView(view)
        activity.showLoadingDialog()
        // Page 0 starts the initial request with true, while page 1 loads nothing here, even
        // though both pages show the loading dialog.
        if (position == 0) activity.mViewModel.requestInspirations(true)
        // The page view is kept so the activity can reach it by position.
        activity.views[position] = view
        return view
    }

    /**
     * Because instantiateItem returns the page view itself as its key, the view can be removed
     * directly; isViewFromObject relies on the same identity check.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return 2
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
