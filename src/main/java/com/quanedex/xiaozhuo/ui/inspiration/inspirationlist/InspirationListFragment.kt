/*
 * Shows two feed pages in a ViewPager (page 0 and page 1), each a two-column staggered grid, under
 * a collapsing app bar that holds a banner header and the page tabs, with pull-to-refresh and
 * load-more. initPage subscribes to the view model's LiveData, and the feedList observer stores
 * the published list and renders it through showFeeds on page nowType - 1. For page 0, showFeeds
 * first works out each item's pixel height and interleaves the leading feed_type 3 items into the
 * rest. Page roots are kept in `views` when the pager inflates them, and showFeeds, the scroll
 * logic and the EventBus handlers look them up there, so a page must be instantiated before its
 * list is rendered. EventBus handlers registered in initPage and unregistered in onDestroyView
 * apply like changes, deletions, refresh requests and pending link jumps after login.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

import android.content.Intent
import android.os.Build
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.find.FindHeadBannerItem
import com.quanedex.xiaozhuo.ui.find.ImageChoiceHeader
import com.quanedex.xiaozhuo.ui.inspiration.DeleteInsSuccessEvent
import com.quanedex.xiaozhuo.ui.inspiration.NiceChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.InspirationReleaseActivity
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.NeedRefresh
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import kotlinx.android.synthetic.main.inspiration_feed_list_fragment.*
import kotlinx.android.synthetic.main.inspiration_feed_list_vp_item_fragment.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InspirationListFragment : BaseFragment() {
    /**
     * Hands the view model to the base class as the fragment's lifecycle observer.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    /**
     * One adapter per page; each is created on the first showFeeds for its page and afterwards
     * reused through setData plus notifyDataSetChanged.
     */
    private var mAdapterElite: InspirationFeedAdapter? = null
    private var mAdapterFocus: InspirationFeedAdapter? = null


    /**
     * Assigned only by the feedList observer; empty until the first list is published.
     */
    private var feeds: List<InspirationFeedItem> = listOf()

    /**
     * Built on first access, so the fragment must already be attached: the factory takes the host
     * activity's application.
     */
    private val mViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        ).get(InspirationListViewModel::class.java)
    }

    /**
     * Last banner list from a successful response; only used to choose the header's visibility and
     * to fill ImageChoiceHeader.
     */
    private var headData: List<FindHeadBannerItem>? = null

    override fun getViewPage() = R.layout.inspiration_feed_list_fragment

    /**
     * Becomes true after the first showFeeds, so a later network failure only toasts and does not
     * cover content that is already shown with the failure overlay.
     */
    private var isShow = false

    /**
     * Page roots indexed by pager position (0 or 1), filled in instantiateItem; destroyItem
     * removes the view from the container but leaves the entry here.
     */
    private val views = arrayOfNulls<View>(2)

    override fun initPage() {
        // Scales the background down to a 1080 px target before it goes into the image view.
        Glide.with(this)
            .load(R.drawable.bg_inspiration).override(1080)
            .into(iv_ins_feed_bg)
        EventBus.getDefault().register(this)

        // True shows the loading dialog; false also ends a running pull-to-refresh animation.
        mViewModel.showLoadingFlag.observe(this, Observer {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
                refresh_inspiration_feed_list.finishRefresh()
            }
        })

        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })

        // nowType is 1-based (onPageSelected passes position + 1), hence the - 1 to get the page
        // index that showFeeds expects.
        mViewModel.feedList.observe(this, Observer {
            dismissLoadingDialog()
            refresh_inspiration_feed_list.finishLoadMore()
            refresh_inspiration_feed_list.finishRefresh()
            feeds = it
            showFeeds(mViewModel.nowType - 1)
        })

        // When the view model reports no more pages, the load-more footer is turned off; false
        // turns it back on.
        mViewModel.mCloseLoadMoreRefresh.observe(this, Observer {
            refresh_inspiration_feed_list.setEnableLoadMore(!it)
        })

        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
            refresh_inspiration_feed_list.finishLoadMore()
            refresh_inspiration_feed_list.finishRefresh()
        })

        // This flag gates the adapter's preview-load callback set up in showFeeds.
        mViewModel.mCanPreviewLoad.observe(this, Observer {
            isCanLoadMore = it
        })

        // The failure overlay appears only if no list has been rendered yet; a false value always
        // hides it.
        mViewModel.failed.observe(this, Observer {
            if (it) {
                showToast("网络连接出错，请检查网络")
                if (!isShow) {
                    ll_ins_failed.visibility = View.VISIBLE
                }
            } else {
                ll_ins_failed.visibility = View.GONE
            }
        })

        // Retries both the first page of the current list (true means restart) and the banner.
        tv_ins_reload.clickDelay {
            showLoadingDialog()
            mViewModel.requestInspirations(true)
            mViewModel.requestHeadBanner()
        }

        // Responses with a non-zero error_code or null data leave the header as it was. A
        // non-empty list replaces any earlier header with a fresh one, and an empty list hides the
        // container.
        mViewModel.headBannerData.observe(this, Observer {
            if (it.error_code == 0 && it.data != null) {
                headData = it.data?.list
                if (headData == null || headData!!.isEmpty()) {
                    fl_head_container.visibility = View.GONE
                } else {
                    fl_head_container.visibility = View.VISIBLE
                    val header = ImageChoiceHeader(activity!!)
                    header.setData(headData)
                    fl_head_container.removeAllViews()
                    fl_head_container.addView(header)
                }
            }
        })

        // Tab clicks only switch pages; onPageSelected does the list change and recolouring.
        tv_ins_list_elite.clickDelay { vp_inspiration_feed_list.setCurrentItem(0, true) }

        tv_ins_list_focus.clickDelay { vp_inspiration_feed_list.setCurrentItem(1, true) }

        // Pull-to-refresh resets the load-more gate and reloads the feed from the start along with
        // the banner.
        refresh_inspiration_feed_list.setOnRefreshListener {
            isCanLoadMore = true
            mViewModel.requestInspirations(true)
            mViewModel.requestHeadBanner()
        }

        refresh_inspiration_feed_list.setOnLoadMoreListener {
            mViewModel.requestInspirations(false)
        }

        // verticalOffset is 0 when the bar is expanded and grows negative as it collapses. Past
        // half of the height above the tab row, the top strip is shown and the status bar turns
        // light on API 23+. Example: bar 600 px, tab 100 px gives (600-100)/2 = 250, so offsets
        // below -250 count as collapsed.
        app_bar_ins_list.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset.toFloat() < -((appBarLayout.height - ll_ins_list_tab.height) / 2).toFloat()) {
                view_ins_list_top.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity!!.window
                        .decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                } else {
                    activity!!.window
                        .decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
            } else {
                view_ins_list_top.visibility = View.GONE
                activity!!.window
                    .decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            // While the bar is collapsed down to the tab row (example: 600 - 100 - 50 = 450,
            // offset <= -450), the flag is armed. The first callback after it opens again scrolls
            // the page that is not current back to its top once, and then clears the flag.
            if (verticalOffset > -(appBarLayout.height - ll_ins_list_tab.height - view_ins_list_top.height) && needScrollToTop) {
                needScrollToTop = false
                // Current item 0 selects views[1] and vice versa; the entry can still be null if
                // that page was never inflated.
                val view = views[if (vp_inspiration_feed_list.currentItem == 0) 1 else 0]
                view?.findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list)
                    ?.scrollToPosition(0)
            }
            if (verticalOffset <= -(appBarLayout.height - ll_ins_list_tab.height - view_ins_list_top.height)) {
                needScrollToTop = true
            }
        })

        vp_inspiration_feed_list.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Switches the view model to the 1-based list type, bolds the selected tab's colour
            // and reopens the load-more gate for the new page.
            override fun onPageSelected(position: Int) {
                mViewModel.changeList(position + 1)
                tv_ins_list_elite.setTextColor(
                    resources.getColor(if (position == 0) R.color.common_333333 else R.color.common_999999)
                )
                tv_ins_list_focus.setTextColor(
                    resources.getColor(if (position == 0) R.color.common_999999 else R.color.common_333333)
                )
                isCanLoadMore = true
            }
        })
        // Builds the two pages on demand; each gets its own grid, spacing decoration, empty-state
        // text and scroll listener.
        vp_inspiration_feed_list.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = LayoutInflater.from(activity!!)
                    .inflate(R.layout.inspiration_feed_list_vp_item_fragment, container, false)
                val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                view.rv_item_inspiration_feed_list.layoutManager = manager
                // Spacing values in px for the decoration, keyed by side; the bottom gets no gap.
                val params = HashMap<String, Int>()
                params["top_decoration"] = DensityUtil.dip2px(activity!!, 10)
                params["bottom_decoration"] = 0
                params["left_decoration"] = DensityUtil.dip2px(activity!!, 5)
                params["right_decoration"] = DensityUtil.dip2px(activity!!, 6)
                view.rv_item_inspiration_feed_list.addItemDecoration(
                    RecyclerViewSpacesItemDecoration(params)
                )
                container.addView(view)
                view.tv_item_inspiration_feed_list_default.text = if (position == 0) {
                    mViewModel.defaultElite
                } else {
                    mViewModel.defaultFocus
                }
                // Stored so showFeeds and the scroll handlers can find this page's RecyclerView
                // and empty-state text.
                views[position] = view

                view.rv_item_inspiration_feed_list.setPadding(
                    DensityUtil.dip2px(
                        activity!!,
                        10
                    ), 0, DensityUtil.dip2px(activity!!, 9), 0
                )

                // View.setOnScrollChangeListener needs API 23, so on older devices the add button
                // is not toggled by scrolling. A downward scroll hides the button with the out
                // animation and any other change shows it. The early returns stop the same
                // animation from restarting on every scroll event.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.rv_item_inspiration_feed_list.setOnScrollChangeListener(object :
                        View.OnScrollChangeListener {
                        override fun onScrollChange(
                            v: View?,
                            scrollX: Int,
                            scrollY: Int,
                            oldScrollX: Int,
                            oldScrollY: Int
                        ) {
                            if (scrollY > oldScrollY) {
                                if (iv_inspiration_add.visibility == View.GONE) {
                                    return
                                }
                                iv_inspiration_add.visibility = View.GONE
                                iv_inspiration_add.startAnimation(
                                    AnimationUtils.loadAnimation(
                                        activity!!,
                                        R.anim.translate_out_200
                                    )
                                )
                            } else {
                                if (iv_inspiration_add.visibility == View.VISIBLE) {
                                    return
                                }
                                iv_inspiration_add.visibility = View.VISIBLE
                                iv_inspiration_add.startAnimation(
                                    AnimationUtils.loadAnimation(
                                        activity!!,
                                        R.anim.translate_in_200
                                    )
                                )
                            }
                        }
                    })
                }
                // Every page shows the dialog when inflated, but only page 0 requests data here;
                // page 1 gets its list when onPageSelected calls changeList.
                showLoadingDialog()
                if (position == 0) {
                    mViewModel.requestInspirations(true)
                }
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }

            override fun getCount() = 2

            override fun isViewFromObject(view: View, any: Any) = view === any
        }
        // First banner request; the feed request for page 0 comes from instantiateItem.
        showLoadingDialog()
        mViewModel.requestHeadBanner()
        // Signed-in users go to the release screen; everyone else is sent to phone login first.
        iv_inspiration_add.clickDelay {
            if (XiaoZhuoApplication.account.isLogin()) {
                startActivity(Intent(context, InspirationReleaseActivity::class.java))
            } else {
                startActivity(Intent(context, PhoneLoginActivity::class.java))
            }
        }
        // Applies a page switch that changeList received before the pager view existed.
        if (changeIndex != -1) {
            vp_inspiration_feed_list.setCurrentItem(changeIndex, true)
        }
    }

    /**
     * Load-more gate for the adapter's preview-load callback: set from mCanPreviewLoad, and reset
     * to true on refresh, page change, reload via NeedRefresh and scrollToTop.
     */
    private var isCanLoadMore = true

    /**
     * type is the 0-based page index. Page 0 has item heights computed and is reordered before
     * display; page 1 is shown as published. The page view must already be in `views`.
     */
    private fun showFeeds(type: Int) {
        val adapter = when (type) {
            0 -> {
                val textPaint = tv_ins_feed_model_1.paint
                feeds.forEach {
                    // Size is taken from the first element of item_list (image info for item_type
                    // 1, video info otherwise), so every feed needs a non-empty item_list.
                    val itemWidth = if (it.item_list[0].item_type == 1) {
                        it.item_list[0].image_info.image_width * 1f
                    } else {
                        it.item_list[0].video_info.video_original_width * 1f
                    }
                    val itemHeight = if (it.item_list[0].item_type == 1) {
                        it.item_list[0].image_info.image_height * 1f
                    } else {
                        it.item_list[0].video_info.video_original_height * 1f
                    }
                    // height-to-width ratio, clamped to [3/4, 4/3]
                    val ratio = itemHeight / itemWidth
                    val realRatio: Float = when {
                        ratio > 4f / 3f -> {
                            4f / 3f
                        }
                        ratio < 3f / 4f -> {
                            3f / 4f
                        }
                        else -> {
                            ratio
                        }
                    }
                    // Column width of 167 dp times the clamped ratio. Example: a 1000x1500 image
                    // gives ratio 1.5, clamped to 4/3, so 167 * 1.333 ≈ 222.7 dp, then converted
                    // to px.
                    var height =
                        DensityUtil.dip2px(activity!!, 167 * realRatio).toInt()

                    // Feed types 1 and 2 also show a description. Text wider than 147 dp with the
                    // model TextView's paint counts as two lines and adds 96 dp (99 dp when
                    // density is not 3); otherwise it is one line and adds 71 or 74 dp. textLine
                    // is stored on the item for the adapter.
                    if (it.feed_type == 1 || it.feed_type == 2) {
                        val textWidth = Layout.getDesiredWidth(it.description, textPaint)
                        height +=
                            if (textWidth > DensityUtil.dip2px(
                                    activity!!,
                                    147
                                ) || it.description.contains("\n")
                            ) {
                                // 做一个简单的判断，如果有换行则为换行
                                it.textLine = 2
                                if (resources.displayMetrics.density == 3f) {
                                    DensityUtil.dip2px(activity!!, 96)
                                } else {
                                    DensityUtil.dip2px(activity!!, 99)
                                }

                            } else {
                                it.textLine = 1
                                if (resources.displayMetrics.density == 3f) {
                                    DensityUtil.dip2px(activity!!, 71)
                                } else {
                                    DensityUtil.dip2px(activity!!, 74)
                                }
                            }
                    }
                    it.height = (
                        height
                    )
                }

                // Items before the first non-type-3 item form `others`, and the rest form `ads`.
                // If the list starts with a non-type-3 item (index 0) or holds only type 3 (index
                // -1), both stay empty and the order is left unchanged.
                val firstIndex = feeds.indexOfFirst { it.feed_type != 3 }

                var ads = mutableListOf<InspirationFeedItem>()
                var others = mutableListOf<InspirationFeedItem>()
                if (firstIndex > 0) {
                    ads = feeds.subList(firstIndex, feeds.size).toMutableList()
                    others = feeds.subList(0, firstIndex).toMutableList()
                }

                val finalList = mutableListOf<InspirationFeedItem>()
                if (others.isNotEmpty()) {
                    finalList.addAll(ads)
                    var adCount = 0
                    var height1 = 0
                    var height2 = 0
                    var last = false
                    // Even positions add to height2 and odd ones to height1. `last` records
                    // whether an `others` item was just inserted at the previous step, and an
                    // insert shifts later items right. Example: others=[A,B], ads=[x,y,z]. Index 0
                    // inserts A, and index 1 keeps x. At index 2, if A is taller than x, then
                    // finalList[0]=A is type 3, so B goes in, giving [A,x,B,y,z].
                    for (index in 0 until ads.size) {
                        // 这里开始按照高度判断广告位
                        if (index % 2 == 0) {
                            if (last) {
                                if (height2 > height1) {
                                    last = if (finalList[index - 2].feed_type == 2 || finalList[index - 2].feed_type == 3) {
                                        finalList.add(index, others[adCount])
                                        adCount++
                                        true
                                    } else {
                                        false
                                    }
                                } else if (height2 < height1) {
                                    last = if (finalList[index - 1].feed_type == 2 || finalList[index - 1].feed_type == 3) {
                                        finalList.add(index, others[adCount])
                                        adCount++
                                        true
                                    } else {
                                        false
                                    }
                                } else {
                                    last = if (finalList[index - 1].feed_type == 2 || finalList[index - 1].feed_type == 3) {
                                        finalList.add(index, others[adCount])
                                        adCount++
                                        true
                                    } else {
                                        false
                                    }
                                }
                            } else {
                                finalList.add(index, others[adCount])
                                adCount++
                                last = true
                            }
                            // 计算高度
                            height2 += finalList[index].height
                        } else {
                            // At an odd position an item is inserted only if the even position
                            // before it had none, so the two columns take turns.
                            if (!last) {
                                finalList.add(index, others[adCount])
                                adCount++
                                last = true
                            }
                            height1 += finalList[index].height
                        }
                        // The loop covers only ads.size positions, so `others` items not placed by
                        // then are not in the result.
                        if (adCount >= others.size) break
                    }
                    // The reordered list replaces feeds, so the adapter and onLikeChanged's index
                    // lookups use the displayed order.
                    feeds = finalList
                }

                mAdapterElite
            }
            else -> {
                mAdapterFocus
            }
        }
        // The first render of a page creates its adapter, passes likes to the view model, and sets
        // the preview-load callback. That callback turns off the footer and asks for the next page
        // while the gate is open, and then the adapter is attached to the page's RecyclerView.
        if (adapter == null) {
            when (type) {
                0 -> {
                    mAdapterElite = InspirationFeedAdapter(activity!!)
                    mAdapterElite!!
                }
                else -> {
                    mAdapterFocus = InspirationFeedAdapter(activity!!)
                    mAdapterFocus!!
                }
            }.run {
                setData(feeds)
                likeFunc = { id, status, type ->
                    mViewModel.handleLike(id, status, type)
                }
                setPreviewLoadFunc {
                    if (isCanLoadMore) {
                        refresh_inspiration_feed_list.setEnableLoadMore(false)
                        mViewModel.requestInspirations(false)
                    }
                }
                views[type]!!.findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list).adapter =
                    this
            }
        } else {
            adapter.setData(feeds)
            adapter.notifyDataSetChanged()
        }
        // The empty-state text is refreshed from the view model and shown only when the rendered
        // list is empty.
        views[type]!!.findViewById<TextView>(R.id.tv_item_inspiration_feed_list_default).text =
            if (type == 0) {
                mViewModel.defaultElite
            } else {
                mViewModel.defaultFocus
            }
        views[type]!!.findViewById<TextView>(R.id.tv_item_inspiration_feed_list_default).visibility =
            if (feeds.isEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        isShow = true
    }

    /**
     * Starts armed, so the first app-bar callback while expanded scrolls the other page to its
     * top.
     */
    private var needScrollToTop = true

    /**
     * After a successful login, opens a pending link saved by the page 0 adapter, or else one
     * saved by the page 1 adapter. At most one link opens, and it is cleared so it does not open
     * twice. If the type-2 list is current and still empty, it is then loaded from the start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginStatusBean) {
        if (event.b) {
            run jump@{
                mAdapterElite?.run {
                    if (linkToJump != "") {
                        SchemeUtil.openWebViewOrScheme(activity!!, linkToJump, this@InspirationListFragment)
                        linkToJump = ""
                        return@jump
                    }
                }
                mAdapterFocus?.run {
                    if (linkToJump != "") {
                        SchemeUtil.openWebViewOrScheme(activity!!, linkToJump, this@InspirationListFragment)
                        linkToJump = ""
                    }
                }
            }
            if (mViewModel.focusFeedList.isEmpty()) {
                if (mViewModel.nowType == 2) {
                    mViewModel.requestInspirations(true)
                }
            }
        }
    }

    /**
     * Runs the same full refresh as pull-to-refresh, but only for events whose function field is
     * empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNeedRefresh(needRefresh: NeedRefresh) {
        if (needRefresh.function == "") {
            isCanLoadMore = true
            mViewModel.requestInspirations(true)
            mViewModel.requestHeadBanner()
        }
    }

    /**
     * -1 means no pending page; otherwise the 0-based page to select once initPage has built the
     * pager.
     */
    var changeIndex = -1
    /**
     * status must parse with toInt. Only the item in feeds, the list shown last, is changed. The
     * loop notifies each page whose view and adapter exist at that index, and stops at the first
     * missing one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeChanged(niceChangeEvent: NiceChangeEvent) {
        // Only "xz_feed" events apply, to a post of feeds. A status of "1" adds a like and anything
        // else removes one.
        if (niceChangeEvent.type == "xz_feed") {
            feeds.firstOrNull {
                it.id == niceChangeEvent.id
            }?.run {
                like_status = niceChangeEvent.status.toInt()
                if (niceChangeEvent.status == "1") {
                    like_num = like_num + 1
                } else {
                    like_num = like_num - 1
                }
            }

            for (i in views.indices) {
                if (views[i] == null) {
                    break
                }
                val index = feeds.indexOfFirst { it.id == niceChangeEvent.id }
                if (index != -1) {
                    if (i == 0) {
                        if (mAdapterElite == null) {
                            break
                        }
                        mAdapterElite!!.notifyItemChanged(index)

                    } else {
                        if (mAdapterFocus == null) {
                            break
                        }
                        mAdapterFocus!!.notifyItemChanged(index)
                    }
                }
            }
            dismissLoadingDialog()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteInsSuccess(deleteInsSuccessEvent: DeleteInsSuccessEvent) {
        // The deleted post is looked up in both view-model lists, since it may be in either or
        // both.
        val index = mViewModel.allFeedList.indexOfFirst { it.id == deleteInsSuccessEvent.insId }

        val indexFocus = mViewModel.focusFeedList.indexOfFirst { it.id == deleteInsSuccessEvent.insId }

        // List移除受影响的项
        if (index != -1) {
            mViewModel.allFeedList.removeAt(index)
        }
        if (indexFocus != -1) {
            mViewModel.focusFeedList.removeAt(indexFocus)
        }
        // Republishes the current list type from the trimmed view-model data; the feedList
        // observer then renders it again.
        mViewModel.changeList(mViewModel.nowType, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initPage, so no event reaches a fragment whose view is
        // gone.
        EventBus.getDefault().unregister(this)
    }

    /**
     * index is the 0-based page. When the view does not exist yet, the synthetic lookup returns
     * null and the index is kept for initPage.
     */
    fun changeList(index: Int) {
        if (vp_inspiration_feed_list==null) {
            changeIndex=index
        } else {
            vp_inspiration_feed_list.setCurrentItem(index,true)
        }
    }

    /**
     * Scrolls the current page's list to its first item. If the app bar is not fully expanded, it
     * resets the bar's offset and expands it. If it is already expanded, it reloads the feed and
     * banner instead, so a second call refreshes.
     */
    fun scrollToTop() {
        if (vp_inspiration_feed_list==null) {
            return
        }
        if (views[vp_inspiration_feed_list.currentItem] != null) {
            views[vp_inspiration_feed_list.currentItem]!!
                .findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list)
                .scrollToPosition(0)
        }

        val behavior = (app_bar_ins_list.layoutParams as CoordinatorLayout.LayoutParams)
            .behavior
        if (behavior is AppBarLayout.Behavior) {
            val b = behavior
            if (b.topAndBottomOffset != 0) {
                b.topAndBottomOffset = 0
                app_bar_ins_list.setExpanded(true,true)
            } else {
                isCanLoadMore = true
                mViewModel.requestInspirations(true)
                mViewModel.requestHeadBanner()
                showLoadingDialog()
            }

        }
    }

}
