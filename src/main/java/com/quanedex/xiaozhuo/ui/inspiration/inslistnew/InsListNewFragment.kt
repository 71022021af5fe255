/*
 * Shows a scrolling feed of inspiration posts with pull-to-refresh and load-more, an image banner
 * above the list, inline video playback and a bottom popup for reading and writing comments.
 * initPage registers with EventBus, attaches observers to the view model's LiveData and then fires
 * the first requests, so each result flows from the view model through an observer into the feed
 * adapter or straight into the row views on screen. A single VideoView is moved into whichever
 * row's player container was tapped, and mCurPos, mCurFeed, mCurVideoInfo and mAlreadyPause track
 * it across scrolling, deletion, hiding and pausing. EventBus handlers patch like, follow and
 * delete changes into mViewModel.feeds in place. The comment popup shares mComment and mAdapter
 * with the fragment and resets both on dismiss. onDestroyView releases the player and unregisters
 * from EventBus.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.StringUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.find.ImageChoiceHeader
import com.quanedex.xiaozhuo.ui.im.hello.FollowChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.DeleteInsSuccessEvent
import com.quanedex.xiaozhuo.ui.inspiration.NiceChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailAdapter
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.VideoInfo
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.InspirationReleaseActivity
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.NeedRefresh
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.widget.video.MyDKVideoView
import com.quanedex.xiaozhuo.utils.widget.video.controller.CompleteView
import com.quanedex.xiaozhuo.utils.widget.video.controller.ErrorView
import com.quanedex.xiaozhuo.utils.widget.video.controller.GestureView
import com.quanedex.xiaozhuo.utils.widget.video.controller.PrepareView
import com.quanedex.xiaozhuo.utils.widget.video.controller.StandardVideoController
import com.quanedex.xiaozhuo.utils.widget.video.controller.TitleView
import com.quanedex.xiaozhuo.utils.widget.video.controller.VodControlView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Views are looked up by id on every use, so each handler below needs the fragment's view to exist
 * at the time it runs.
 */
class InsListNewFragment : BaseFragment() {
    // Looks up a view in the fragment's own layout
    private fun findViewById(id: Int): View = view!!.findViewById(id)

    /**
     * Layout resource for the page; every id looked up through findViewById below belongs to it.
     */
    override fun getViewPage(): Int = R.layout.ins_feed_list_fragment
    /**
     * Reading mViewModel here runs its lazy initializer, so the activity must already be attached.
     */
    override fun getLifecycleObserver(): LifecycleObserver = mViewModel

    /**
     * Adapter of the comment popup's list; built by showComments for the first delivery and set
     * back to null when the popup is dismissed.
     */
    private var mAdapter: InspirationDetailAdapter? = null
    /**
     * Comment the user chose to reply to; set by the popup adapter's reply callback and cleared
     * after a successful send or on dismiss. While non-null, the send button posts a reply instead
     * of a top-level comment.
     */
    internal var mComment: CommentItem? = null
    /**
     * Holds the last comment list delivered to the popup; it is only written here.
     */
    private var commentsData: List<CommentItem>? = null
    /**
     * Scoped to this fragment as owner, with an AndroidViewModelFactory built from the activity's
     * application; activity!! throws if first accessed while detached.
     */
    internal val mViewModel by lazy {
        activity!!.run {
            ViewModelProvider(this@InsListNewFragment, ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)).get(InsListNewViewModel::class.java)
        }
    }

    /**
     * Kept so the feed RecyclerView and its scroll handling share one layout manager instance.
     */
    private var linearLayoutManager: LinearLayoutManager? = null

    /**
     * Created on the first feeds delivery; later deliveries reuse it.
     */
    var mFeedAdapter: InsListNewAdapter? = null
    /**
     * The player is built before the listeners that release it, and EventBus is registered and the
     * observers attached before the first requests go out.
     */
    override fun initPage() {
        mFloatingView = findViewById(R.id.ll_comment_input) as LinearLayout?
        mRootView = findViewById(R.id.list_feed) as ConstraintLayout?
        isNeedDisappear = true
        // The cast throws unless the host activity is a BaseActivity.
        isFullScreenBase = (activity as BaseActivity).isFullScreen
        initVideoView()
        // The light status bar flag needs API 23, so older devices get only the fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        val manager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // getRealMetrics reports the full display size, including areas taken by system bars.
        manager.defaultDisplay.getRealMetrics(metrics)
        // The width handed to the adapter and used for the banner is the real screen width minus
        // DensityUtil.dip2px(context, 30).
        width = metrics.widthPixels - DensityUtil.dip2px(context!!, 30)
        height = metrics.heightPixels

        // Matched by unregister in onDestroyView; the @Subscribe methods below are only delivered
        // while registered.
        EventBus.getDefault().register(this)

        with(mViewModel) {
            // Ends both the load-more and the refresh animation, since the same signal closes
            // whichever one is running.
            mFinishLoad.observe(this@InsListNewFragment, Observer {
                dismissLoadingDialog()
                (findViewById(R.id.refresh_ins_feed_new) as SmartRefreshLayout).finishLoadMore()
                (findViewById(R.id.refresh_ins_feed_new) as SmartRefreshLayout).finishRefresh()
            })
            toastString.observe(this@InsListNewFragment, Observer {
                ToastUtil.show(activity!!, it)
            })
            // Patches one feed's comments into the model and, if that row is on screen, writes the
            // new count and list into its views directly instead of rebinding the whole row.
            commentList.observe(this@InsListNewFragment, Observer {
                feeds.value?.apply {
                    // -1 when the topic is not in the loaded feed; the update is then dropped.
                    val position = indexOfFirst { feed -> feed.id == it.topic_id }
                    if (position != -1) {
                        feeds.value!![position].comment_list = it.list
                        feeds.value!![position].comment_num = it.comment_num
                        // findViewByPosition returns null for rows that are not laid out; the null
                        // checks below then skip the view update, but the model fields above are
                        // already set.
                        val item = (findViewById(R.id.rv_new_ins_list) as RecyclerView).layoutManager?.findViewByPosition(position)
                        val commentLayout = item?.findViewById(R.id.cl_ins_feed_new_comment) as LinearLayout?
                        val commentNum = item?.findViewById(R.id.tv_ins_feed_new_comment_num) as TextView?
                        if (commentLayout != null && commentNum != null) {
                            val allCommentView = commentLayout.findViewById(R.id.tv_ins_feed_new_all_comment) as TextView
                            val localName = activity!!.getString(R.string.all_comment_num)
                            // The localized pattern receives the count already formatted by
                            // StringUtil.formatNum.
                            val string = java.lang.String.format(localName, StringUtil.formatNum(it.comment_num))
                            allCommentView.text = string
                            commentNum.text = StringUtil.formatNum(it.comment_num)
                            if (it.list.isNotEmpty()) {
                                commentLayout.visibility = View.VISIBLE
                                val list = commentLayout.findViewById(R.id.rv_ins_feed_new_comment_list) as RecyclerView
                                // The nested list is refreshed only if it already has an adapter;
                                // otherwise only the count and visibility change here.
                                if (list.adapter != null) {
                                    ((commentLayout.findViewById(R.id.rv_ins_feed_new_comment_list) as RecyclerView).adapter as InspirationDetailAdapter).setData(it.list)
                                    (commentLayout.findViewById(R.id.rv_ins_feed_new_comment_list) as RecyclerView).adapter?.notifyDataSetChanged()
                                }
                            } else {
                                // With no comments the whole preview block is hidden, while the
                                // count text is still updated above.
                                commentLayout.visibility = View.GONE
                            }
                        }
                    }
                }
            })
            // A true value switches load-more off; pull-to-refresh and scrollToTop switch it back
            // on.
            mCloseLoadMoreRefresh.observe(this@InsListNewFragment, Observer {
                (findViewById(R.id.refresh_ins_feed_new) as SmartRefreshLayout).setEnableLoadMore(!it)
            })
            // Each feed delivery redraws the list and then asks for the new-friend block, which is
            // placed into the freshly delivered list.
            feeds.observe(this@InsListNewFragment, Observer {
                dismissLoadingDialog()
                showFeeds(it)
                requestNewFriend()
            })
            // it.position is the feed index that carries the friend block; with 2 feeds and
            // position 3 the update is dropped.
            newFriends.observe(this@InsListNewFragment, Observer {
                feeds.value?.let { feedList ->
                    if (feedList.size > it.position) {
                        feedList[it.position].friend_list = it
                        mFeedAdapter?.notifyItemChanged(it.position)
                    }


                }
            })
            headBannerData.observe(this@InsListNewFragment, Observer {
                // Only a successful response with at least one banner item changes the banner.
                if (it.error_code == 0 && !it.data?.list.isNullOrEmpty()) {
                    val layoutParams = findViewById(R.id.fl_ins_feed_new_banner).layoutParams
                    // Height keeps the first image's aspect ratio at the computed width: width 990
                    // with a 750x375 image gives 990 / 750 * 375 = 495 pixels. The !! calls throw
                    // if either image size is missing.
                    layoutParams.height = (width.toFloat() / it.data?.list?.get(0)?.ext_content_info?.image_width!!.toFloat() * it.data?.list?.get(0)?.ext_content_info?.image_height!!.toFloat()).toInt()
                    findViewById(R.id.fl_ins_feed_new_banner).layoutParams = layoutParams
                    val header = ImageChoiceHeader(activity!!)
                    // The banner frame is emptied before the new header view is added, so repeated
                    // deliveries do not stack headers.
                    header.setData(it.data?.list)
                    (findViewById(R.id.fl_ins_feed_new_banner) as FrameLayout).removeAllViews()
                    (findViewById(R.id.fl_ins_feed_new_banner) as FrameLayout).addView(header)
                    // The top shadow drawable is loaded with a target size of 1080 pixels.
                    Glide.with(this@InsListNewFragment).load(R.drawable.shadow_ins_top).override(1080).into(findViewById(R.id.iv_ins_feed_top_shadow) as ImageView)

                }

            })
            // On failure only the loading state is cleared; the list keeps whatever it last
            // showed.
            failed.observe(this@InsListNewFragment, Observer {
                dismissLoadingDialog()
                (findViewById(R.id.refresh_ins_feed_new) as SmartRefreshLayout).finishLoadMore()
                (findViewById(R.id.refresh_ins_feed_new) as SmartRefreshLayout).finishRefresh()
            })
        }

        linearLayoutManager = LinearLayoutManager(activity)
        // Sets how many items the layout manager prefetches when its list is nested inside another
        // scrolling RecyclerView.
        linearLayoutManager!!.initialPrefetchItemCount = 4
        (findViewById(R.id.rv_new_ins_list) as RecyclerView).layoutManager = linearLayoutManager
        // Argument true reloads from the start and false appends a page, the same split the
        // refresh and load-more listeners use.
        mViewModel.requestInspirations(true)
        mViewModel.requestHeadBanner()

        (findViewById(R.id.refresh_ins_feed_new) as SmartRefreshLayout).apply {
            // Load-more is re-enabled because an earlier end-of-data signal may have disabled it;
            // the player is released because the rows are about to rebind.
            setOnRefreshListener {
                (this@InsListNewFragment.findViewById(R.id.refresh_ins_feed_new) as SmartRefreshLayout).setEnableLoadMore(true)
                mViewModel.requestInspirations(true)
                mViewModel.requestNewFriend()
                mViewModel.requestHeadBanner()
                mVideoView?.release()

            }
            setOnLoadMoreListener {
                mViewModel.requestInspirations(false)
            }
        }
        // View.setOnScrollChangeListener exists only from API 23, so on older devices the add
        // button never hides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (findViewById(R.id.rv_new_ins_list) as RecyclerView).setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                if (scrollY > oldScrollY) {
                    if ((findViewById(R.id.iv_inspiration_new_add) as ImageView).visibility == View.GONE) {
                        return@setOnScrollChangeListener
                    }
                    (findViewById(R.id.iv_inspiration_new_add) as ImageView).visibility = View.GONE
                    val mHiddenAction = AnimationUtils.loadAnimation(activity!!, R.anim.translate_out_200)
                    (findViewById(R.id.iv_inspiration_new_add) as ImageView).startAnimation(mHiddenAction)
                }
                else {
                    if ((findViewById(R.id.iv_inspiration_new_add) as ImageView).visibility == View.VISIBLE) {
                        return@setOnScrollChangeListener
                    }
                    (findViewById(R.id.iv_inspiration_new_add) as ImageView).visibility = View.VISIBLE
                    val mHiddenAction = AnimationUtils.loadAnimation(activity!!, R.anim.translate_in_200)
                    (findViewById(R.id.iv_inspiration_new_add) as ImageView).startAnimation(mHiddenAction)

                }
            }
        }
        findViewById(R.id.iv_inspiration_new_add).clickDelay {
            // Logged-in users open the release screen and everyone else is sent to phone login.
            if (XiaoZhuoApplication.account.isLogin) {
                val intent = Intent(context, InspirationReleaseActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(context, PhoneLoginActivity::class.java)
                startActivity(intent)
            }
        }
        (findViewById(R.id.rv_new_ins_list) as RecyclerView).addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            /**
             * 被添加时的回调
             */
            override fun onChildViewAttachedToWindow(view: View) {
            }

            /**
             * 被移除时的回调
             */
            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
        (findViewById(R.id.rv_new_ins_list) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Releases the shared player once the row holding it (mCurPos) has scrolled out of
            // sight; when that row has no laid-out view the method returns without releasing.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val item = recyclerView.layoutManager!!.findViewByPosition(mCurPos) ?: return

                val videoRect = Rect()
                (item.findViewById(R.id.ins_list_vp) as ViewPager).let { vp ->
                    ((vp.adapter as InsListNewAdapter.ItemPagerAdapter).mCurrentView!!).findViewById<FrameLayout>(R.id.player_container_new_ins).let {
                        // getLocalVisibleRect fills videoRect with the visible part of the
                        // container in its own coordinates.
                        it.getLocalVisibleRect(videoRect)
                        // The video keeps playing while the rect's bottom is at or below 0 and its
                        // top is within the screen height.
                        if (videoRect.bottom >= 0
                                && videoRect.top <= (activity as BaseActivity).getScreenHeight()
                        ) {
                            return
                        }
                    }
                }
                mVideoView?.release()
            }
        })
    }

    /**
     * Both are set once in initPage from the real display metrics and passed to the feed adapter;
     * width also sizes the banner.
     */
    private var width = 0
    private var height = 0
    /**
     * Set to true on the first feed delivery; it is not read anywhere here.
     */
    internal var isShow = false

    /**
     * The first call builds the adapter, wires every row callback to the view model or to this
     * fragment and attaches it; later calls swap the list and redraw everything.
     */
    private fun showFeeds(feeds: List<InspirationFeedItem>) {
        isShow = true
        // Plain let rather than ?.let, so the null branch is reached and creates the adapter.
        mFeedAdapter.let {
            if (it == null) {
                mFeedAdapter = InsListNewAdapter(activity!!, width, height).apply {
                    this.feeds = feeds
                    this.onLikeClick = {
                        mViewModel.handleLike(it)
                    }
                    this.onFollowClick = {
                        if (it.follow_status != 1) {
                            SchemeUtil.openWebViewOrScheme(activity!!, it.account_info.greet_link)

                        } else {
                            mViewModel.handleFollow(it)
                        }
                    }
                    // Only the feed id is used; it becomes the topic of the comment popup.
                    this.onCommentClick = { feed, _ ->
                        showComment(feed.id)
                    }
                    this.onDeleteClick = {
                        mViewModel.deleteFeed(it.id)
                    }
                    this.onDeleteCommentClick = {
                        mViewModel.deleteComment(it)
                    }
                    this.onNewFriendFollowClick = { newFriendItem, type ->
                        mViewModel.handleFollowFriend(type, newFriendItem)
                    }
                    // d is the feed, pos the index inside its item_list and pos_sec the feed's row
                    // position in the list.
                    this.onVideoClick = { d, pos, pos_sec ->
                        startVideo(d, pos, pos_sec)
                    }

                }
                (findViewById(R.id.rv_new_ins_list) as RecyclerView).adapter = mFeedAdapter

            } else {
                // The adapter reads the new list and every row is rebound.
                it.feeds = feeds
                it.notifyDataSetChanged()
            }

        }
    }


    /**
     * One player instance for the whole list; startVideo moves it into the tapped row and the
     * scroll listener, refresh and deletion release it.
     */
    var mVideoView: VideoView<AbstractPlayer>? = null
    lateinit var mController: StandardVideoController
    lateinit var mErrorView: ErrorView
    lateinit var mCompleteView: CompleteView
    lateinit var mTitleView: TitleView
    /**
     * Adapter position of the row that hosts the player; the scroll listener reads it and
     * onDeleteInsSuccess shifts it.
     */
    var mCurPos: Int = 0
    /**
     * The video and feed currently loaded into the player; both feed the analytics context sent on
     * play and pause.
     */
    var mCurVideoInfo: VideoInfo? = null
    var mCurFeed: InspirationFeedItem? = null



    /**
     * True when the player was already paused as the fragment was hidden or paused, so onResume
     * and onHiddenChanged do not resume it; set to false again when playback starts.
     */
    var mAlreadyPause = false
    /**
     * Builds the player and its controller once; error, completion, title, playback-control and
     * gesture components are added to the controller before the controller is attached to the
     * player.
     */
    protected fun initVideoView() {
        mVideoView = VideoView(activity!!)
        mController = StandardVideoController(activity!!)
        mErrorView = ErrorView(activity)
        mController.addControlComponent(mErrorView)
        mCompleteView = CompleteView(activity!!)
        mController.addControlComponent(mCompleteView)
        mTitleView = TitleView(activity!!)
        mController.setShowPlayBtn(true)
        mController.addControlComponent(mTitleView)
        mController.addControlComponent(VodControlView(activity!!))
        mController.addControlComponent(GestureView(activity!!))
        mVideoView!!.setVideoController(mController)
        mVideoView!!.setOnStateChangeListener(object: VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(p0: Int) {
            }

            override fun onPlayStateChanged(state: Int) {
                when (state) {
                    // When the player goes idle it is detached from its row's container, so the
                    // next startVideo can add it to another row.
                    VideoView.STATE_IDLE -> {
                        MyDKVideoView.removeViewFormParent(mVideoView)
                    }
                    // Playback start clears mAlreadyPause and logs a startvideo event; video_id
                    // falls back to 0 when no video info is recorded.
                    VideoView.STATE_PLAYING -> {
                        mAlreadyPause = false
                        BIUtil.setMap(PublicParams.getParamsMap())
                        BIUtil().setAction("startvideo").setPage("A_Index")
                            .setSpm("A_Index:module=video:pos=-20:frame=-1")
                            .setCtx(BIUtil.CtxBuilder().kv("video_type","1").kv("video_id",(mCurVideoInfo?.video_id?:0).toString()).kv("video_account",mCurFeed?.account_info?.account_id).kv("inspiration_id",mCurFeed?.id).build())
                            .execute()
                    }
                    // A pause logs a stopvideo event with the same context as startvideo.
                    VideoView.STATE_PAUSED -> {
                        BIUtil.setMap(PublicParams.getParamsMap())
                        BIUtil().setAction("stopvideo").setPage("A_Index")
                            .setSpm("A_Index:module=video:pos=-20:frame=-1")
                            .setCtx(BIUtil.CtxBuilder().kv("video_type","1").kv("video_id",(mCurVideoInfo?.video_id?:0).toString()).kv("video_account",mCurFeed?.account_info?.account_id).kv("inspiration_id",mCurFeed?.id).build())
                            .execute()
                    }
                }
            }
        })

    }

    /**
     * Releases whatever was playing, sets the new proxied URL and moves the player into row
     * pos_sec; when that row has no laid-out view the URL is set but nothing starts and the
     * current-video fields keep their old values.
     */
    private fun startVideo(d: InspirationFeedItem, pos: Int, pos_sec: Int) {

        mVideoView?.let {
            it.release()
            // d.item_list[pos] throws if pos is out of range; the mp4 path is passed through the
            // application's proxy before use.
            val url = XiaoZhuoApplication.getProxy(activity!!).getProxyUrl(d.item_list[pos].video_info?.video_mp4_path)
            it.setUrl(url)// 设置视频地址
            (findViewById(R.id.rv_new_ins_list) as RecyclerView).layoutManager!!.findViewByPosition(pos_sec)?.let { item ->
                mController.addControlComponent((((item.findViewById(R.id.ins_list_vp) as ViewPager).adapter as InsListNewAdapter.ItemPagerAdapter).mCurrentView!!).findViewById(
                    R.id.prepare_view_new_ins
                ) as PrepareView?, true)
                // Removes the player from its previous container first, because a view can have
                // only one parent.
                MyDKVideoView.removeViewFormParent(mVideoView)

                ((((item.findViewById(R.id.ins_list_vp) as ViewPager).adapter as InsListNewAdapter.ItemPagerAdapter).mCurrentView!!).findViewById(
                    R.id.player_container_new_ins
                ) as FrameLayout).addView(it, 0)
                // Registered under TAG_INS_LIST; onDestroyView removes the same tag.
                VideoViewManager.instance().add(it, MyDKVideoView.TAG_INS_LIST)
                it.start()
                // The position, video and feed are recorded only after start has been called.
                mCurPos = pos_sec
                mCurVideoInfo= d.item_list[pos].video_info
                mCurFeed=d
            }


        }
    }

    /**
     * When the app bar is partly collapsed, this snaps the offset to 0 and expands it; when it is
     * already fully open, a second call reloads feeds, friends and banner behind a loading dialog.
     */
    fun scrollToTop() {
        (findViewById(R.id.rv_new_ins_list) as RecyclerView).scrollToPosition(0)
        val params = (findViewById(R.id.app_bar_ins_new_list) as AppBarLayout).getLayoutParams() as CoordinatorLayout.LayoutParams
        val behavior = params.getBehavior()
        // With any other behavior type only the list scroll happens.
        if (behavior is AppBarLayout.Behavior) {
            if (behavior.topAndBottomOffset != 0) {
                behavior.topAndBottomOffset = 0
                (findViewById(R.id.app_bar_ins_new_list) as AppBarLayout).setExpanded(true, true)

            } else {


                (findViewById(R.id.refresh_ins_feed_new) as SmartRefreshLayout).setEnableLoadMore(true)
                mViewModel.requestInspirations(true)
                mViewModel.requestNewFriend()
                mViewModel.requestHeadBanner()
                mVideoView?.release()
                showLoadingDialog()

            }
        }
    }


    /**
     * Releases the player and unregisters from EventBus together with the view, because the
     * subscribers look up views and would fail without one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mVideoView?.release()
        VideoViewManager.instance().remove(MyDKVideoView.TAG_INS_LIST)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Unlike scrollToTop, this always expands the app bar and reloads, with no check of the
     * current offset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: LoginStatusBean) {
        (findViewById(R.id.rv_new_ins_list) as RecyclerView).scrollToPosition(0)
        val params = (findViewById(R.id.app_bar_ins_new_list) as AppBarLayout).getLayoutParams() as CoordinatorLayout.LayoutParams
        val behavior = params.getBehavior()
        if (behavior is AppBarLayout.Behavior) {
            behavior.topAndBottomOffset = 0
            (findViewById(R.id.app_bar_ins_new_list) as AppBarLayout).setExpanded(true, true)


            (findViewById(R.id.refresh_ins_feed_new) as SmartRefreshLayout).setEnableLoadMore(true)
            mViewModel.requestInspirations(true)
            mViewModel.requestNewFriend()
            mViewModel.requestHeadBanner()
            mVideoView?.release()
            showLoadingDialog()
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeChanged(niceChangeEvent: NiceChangeEvent) {
        // Only like events of type xz_feed apply to this list.
        if (niceChangeEvent.type != "xz_feed") return
        mViewModel.feeds.value?.let {
            val position = it.indexOfFirst { feed -> feed.id == niceChangeEvent.id }
            if (position == -1) return
            val feed = it[position]

            // toInt throws if the status is not numeric; status "1" counts as a like and anything
            // else as an unlike.
            feed.like_status = niceChangeEvent.status.toInt()
            if (niceChangeEvent.status == "1") {
                // like
                feed.like_num += 1
            } else {
                // unlike
                feed.like_num -= 1
            }

            (findViewById(R.id.rv_new_ins_list) as RecyclerView).layoutManager?.findViewByPosition(position)?.let { item ->
                ImageUtil.showImageView(activity!!, item.findViewById(R.id.iv_ins_feed_new_like) as ImageView, if (feed.like_status == 0) feed.un_favorite_image_info.image_original else feed.favorite_image_info.image_original)
                // Only a row that is on screen gets the new icon, the animation and the new count;
                // rows off screen change only in the model.
                setLikeAnimator(item.findViewById(R.id.iv_ins_feed_new_like) as ImageView)
                (item.findViewById(R.id.tv_ins_feed_new_like_num) as TextView?)?.text = StringUtil.formatNum(feed.like_num)
            }
        }
    }

    /**
     * Scales the icon from 0 up to 1.5 and back to 1 on both axes at the same time over 500 ms.
     */
    private fun setLikeAnimator(image: ImageView) {
        // The nested lets only collect the two animators into one list for playTogether.
        ObjectAnimator.ofFloat(image, "scaleX", 0f, 1.5f, 1f).let { scaleX ->
            ObjectAnimator.ofFloat(image, "scaleY", 0f, 1.5f, 1f).let { scaleY ->
                listOf(scaleX, scaleY)
            }
        }.let {
            AnimatorSet().apply {
                playTogether(it)
            }.apply {
                duration = 500L
            }.start()
        }
    }

    /**
     * Updates every loaded feed whose author matches the event, then the matching user in the
     * first feed that carries a non-empty friend list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowChanged(followChangeEvent: FollowChangeEvent) {
        mViewModel.feeds.value?.let {
            for ((i, feed) in it.withIndex()) {
                if (feed.account_info?.account_id != followChangeEvent.accountId) {
                    continue
                }
                // An event status of 1 maps to 1 and any other number to 2; status!! throws if the
                // status is null.
                feed.follow_status = if (followChangeEvent.status!!.toInt() == 1) 1 else 2
                (findViewById(R.id.rv_new_ins_list) as RecyclerView).layoutManager?.findViewByPosition(i)?.let { item ->
                    val itemFollowTV = item.findViewById(R.id.iv_ins_feed_new_follow) as ImageView?
                    if (itemFollowTV != null) {
                        // Status 1 with need_follow 1 shows the un-follow image, status 2 with
                        // need_greet 1 shows the follow image, and every other combination hides
                        // the button.
                        if (feed.follow_status == 1 && feed.account_info?.need_follow == 1) {
                            itemFollowTV.visibility = View.VISIBLE
                            ImageUtil.showImageView(activity!!, itemFollowTV, feed.un_follow_image_info.image_original)
                        } else if (feed.follow_status == 2 && feed.account_info?.need_greet == 1) {
                            itemFollowTV.visibility = View.VISIBLE

                            ImageUtil.showImageView(activity!!, itemFollowTV, feed.follow_image_info.image_original)
                        } else {
                            itemFollowTV.visibility = View.GONE
                        }
                    }
                }
            }
            // Only the first feed with friends is searched; a friend block in a later feed is not
            // updated.
            val targetPos = it.indexOfFirst { feed -> !feed.friend_list?.list.isNullOrEmpty() }
            if (targetPos == -1) return
            val position = mViewModel.feeds.value!![targetPos].friend_list!!.list.indexOfFirst { user -> user.account_id == followChangeEvent.accountId }
            if (position == -1) return

            // The friend entry takes the raw status string, while the feeds above store the mapped
            // 1 or 2.
            mViewModel.feeds.value!![targetPos].friend_list!!.list[position].follow_status = followChangeEvent.status!!
            (findViewById(R.id.rv_new_ins_list) as RecyclerView).layoutManager?.findViewByPosition(targetPos)?.let {
                (it.findViewById(R.id.rv_new_friend_list) as? RecyclerView)?.adapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * Builds a new comment popup for one topic on each call, wires its observers and then requests
     * the first page of comments.
     */
    fun showComment(id: String) {
        showLoadingDialog()
        var window: PopupWindow? = null
        val layoutView: View =
            (context as AppCompatActivity).layoutInflater.inflate(
                R.layout.layout_video_comment_dialog,
                null
            )
        val ivClose = layoutView.findViewById(R.id.iv_video_comment_close) as ImageView
        val rvComment = layoutView.findViewById(R.id.rv_comments) as RecyclerView
        val rv_swiperefresh = layoutView.findViewById(R.id.rv_swiperefresh) as SmartRefreshLayout
        val etCommentInput = layoutView.findViewById(R.id.et_comment_input) as EditText
        val tvSend = layoutView.findViewById(R.id.tv_comment_input_send) as TextView

        val tvCommentDefault = layoutView.findViewById(R.id.tv_comment_default) as TextView
        // A fresh copy of the page layout, used only as the view passed to showAtLocation.
        val decorView: View =
            (context as AppCompatActivity).layoutInflater.inflate(
                R.layout.ins_feed_list_fragment,
                null
            )

        rvComment.layoutManager = LinearLayoutManager(activity)
        // Load-more passes false to append a page for the same topic id.
        rv_swiperefresh.setOnLoadMoreListener {
            mViewModel.requestComments(false, id)
        }
        etCommentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The send button stays disabled while the input is empty.
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    tvSend.isEnabled = true

                } else {
                    tvSend.isEnabled = false
                }
            }

        })
        tvSend.clickDelay {
            if (mComment != null) {
                // Replying to a top-level comment (reply_id "0") sends that comment's id as
                // replyId with no toRepliesId; replying to a reply sends its parent's reply_id as
                // replyId and the reply's own id as toRepliesId.
                val replyId = if (mComment!!.reply_id == "0") mComment!!.id else mComment!!.reply_id
                val toRepliesId = if (mComment!!.reply_id == "0") null else mComment!!.id
                mViewModel.createComment(mViewModel.topicId, etCommentInput.text.toString(), "2",
                    replyId, toRepliesId)
            }
            else mViewModel.createComment(mViewModel.topicId, etCommentInput.text.toString(), "2")
            // The keyboard is hidden as soon as the send is issued, before any result arrives.
            var imm = (activity!!).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etCommentInput.windowToken, 0)
        }
        rv_swiperefresh.setEnableRefresh(false)
        layoutView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            // 计算出可见屏幕的高度
            val rect = Rect()
            // rect receives the part of the window not covered by the keyboard or system bars.
            layoutView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = (activity!! as BaseActivity).getScreenHeight()

            // Keyboard hidden: drop the input focus
            if (screenHeight - rect.bottom < 100) {
                etCommentInput.clearFocus()
            }
        })
        // window is a new local set to null above, so this branch always creates the popup and the
        // isShowing check then shows it.
        if (window == null) {
            // Full width, content height and focusable, so the input can take the keyboard;
            // outside touches dismiss it.
            window = PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            window.animationStyle = R.style.animTranslate
            window.isOutsideTouchable = true
        }
        if (window.isShowing) {
            window.dismiss()
        } else {
            window.showAtLocation(decorView, Gravity.BOTTOM, 0, 0)
        }

        // Dims the activity window to 60 percent alpha while the popup is up; the dismiss listener
        // restores it.
        darkenBackground(0.6f, context as Activity) //调出窗口时背景透明度叠加0.6

        // Undoes everything the popup set up: restores alpha, drops this fragment's observers on
        // the three popup LiveData, clears the comment list and mapP, and resets mAdapter and
        // mComment so the next popup starts fresh.
        window.setOnDismissListener {


            darkenBackground(1f, context as Activity)

            // removeObservers(this) removes every observer this fragment registered on these
            // LiveData, and here only the popup registers on them.
            mViewModel.commentLists.removeObservers(this)
            mViewModel.createSuccessIsComment.removeObservers(this)
            mViewModel.mCloseLoadMore.removeObservers(this)
            // The observers are removed before the value is set to null, so no stale popup views
            // receive it.
            mViewModel.commentLists.value = null
            mViewModel.mapP.clear()
            mAdapter = null
            mComment = null

        }

        ivClose.clickDelay({
            window.dismiss()

        })
        // Registered before requestComments at the end, so the first page reaches this popup's
        // views.
        mViewModel.commentLists.observe(this, Observer {
            dismissLoadingDialog()
            rv_swiperefresh.setEnableLoadMore(true)
            commentsData = it
            // A null list is skipped, leaving the popup's views unchanged.
            if (it != null) {
                showComments(it, rvComment, rv_swiperefresh, etCommentInput, tvCommentDefault)
            }

        })

        // A successful send clears the reply target and the input, which in turn disables the send
        // button.
        mViewModel.createSuccessIsComment.observe(this, Observer {
            mComment = null
            etCommentInput.text.clear()
        })
        // A true value switches load-more off inside the popup.
        mViewModel.mCloseLoadMore.observe(this, Observer {
            rv_swiperefresh.setEnableLoadMore(!it)
        })

        mViewModel.requestComments(true, id)
    }

    /**
     * Sets the whole activity window's alpha; FLAG_DIM_BEHIND is added on every call and not
     * cleared here, and the change only applies once the attributes are written back.
     */
    private fun darkenBackground(bgcolor: Float, context: Context) {
        val activity = context as AppCompatActivity
        val lp = activity.window.attributes
        lp.alpha = bgcolor
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity.window.attributes = lp
    }


    /**
     * Updates the empty placeholder and loading state, then creates the popup's adapter on the
     * first delivery or refreshes it on later ones.
     */
    private fun showComments(comments: List<CommentItem>, rvComment: RecyclerView, rv_swiperefresh: SmartRefreshLayout, etCommentInput: EditText, tvCommentDefault: TextView) {

        // The placeholder text changes only when the view model supplies a non-empty one.
        if (!mViewModel.commentEmptyText.isNullOrEmpty()) {
            tvCommentDefault.text = mViewModel.commentEmptyText
        }
        if (comments.isNotEmpty()) {
            tvCommentDefault.visibility = View.GONE
        } else {
            tvCommentDefault.visibility = View.VISIBLE
        }
        // Both loaders are finished because the same delivery may answer a first load or a
        // load-more.
        rv_swiperefresh.finishLoadMore()
        rv_swiperefresh.finishRefresh()
        if (mAdapter == null) {
            // Tapping reply stores the comment as the reply target, focuses the input and toggles
            // the soft keyboard.
            mAdapter = InspirationDetailAdapter(activity!!, funcReply = {
                mComment = it
                etCommentInput.requestFocus()
                var imm = (activity!!).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            })
            mAdapter!!.mViewModel = mViewModel
            mAdapter!!.isHomeVideo(true)
            // Deletion goes through the view model's confirmation dialog.
            mAdapter!!.funcDelete = {
                mViewModel.deleteCommentDialog(it)
            }
            mAdapter!!.setData(comments)
            rvComment.adapter = mAdapter
        } else {
            mAdapter!!.setData(comments)
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Events carrying a function value are ignored; otherwise feeds, friends and banner reload
     * without a loading dialog and without releasing the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNeedRefresh(needRefresh: NeedRefresh) {
        if (needRefresh.function != "") return
        mViewModel.requestInspirations(true)
        mViewModel.requestNewFriend()
        mViewModel.requestHeadBanner()
    }

    /**
     * Removes a deleted post from the live list in place; the cast to MutableList throws if the
     * list is not mutable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteInsSuccess(deleteInsSuccessEvent: DeleteInsSuccessEvent) {
        mViewModel.feeds.value?.let {
            val position = it.indexOfFirst { feed -> feed.id == deleteInsSuccessEvent.insId }
            if (position == -1) return
            (mViewModel.feeds.value as MutableList).removeAt(position)
            mFeedAdapter?.notifyItemRemoved(position)
            // The player is released only when the removed row was the one holding it. mCurPos
            // is shifted when a row above it is removed.
            if(position==mCurPos)
            {
                mVideoView?.release()
            } else if (position < mCurPos) {
                // Example: with the player in row 5, deleting row 2 moves mCurPos to 4.
                mCurPos -= 1
            }
            // Rebinds every row from the removed position to the end, for example 7 rows when a
            // 10-item list loses row 2 and has 9 left.
            mFeedAdapter?.notifyItemRangeChanged(position, mViewModel.feeds.value!!.size - position)
        }
    }

    /**
     * When shown again, the status bar flags are restored and the player resumes unless it was
     * already paused; when hidden, an existing pause is remembered, a playing video is paused and
     * any other state, including paused, releases the player.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_FULLSCREEN
            } else {
                activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }
        if (!hidden) {
            if (!mAlreadyPause) mVideoView?.resume()
        } else {
            if (mVideoView?.currentPlayState == VideoView.STATE_PAUSED) {
                mAlreadyPause = true
            }
            if (mVideoView?.currentPlayState == VideoView.STATE_PLAYING) {
                mVideoView?.pause()
            } else {
                mVideoView?.release()
            }
        }
    }

    /**
     * Resumes only while visible and not paused before; onPause sets that flag.
     */
    override fun onResume() {
        super.onResume()
        if (!isHidden && !mAlreadyPause) {
            mVideoView?.resume()
        }
    }

    /**
     * Same rule as hiding: remember an existing pause, pause a playing video and release the
     * player otherwise.
     */
    override fun onPause() {
        super.onPause()
        if (mVideoView?.currentPlayState == VideoView.STATE_PAUSED) {
            mAlreadyPause = true
        }
        if (mVideoView?.currentPlayState == VideoView.STATE_PLAYING) {
            mVideoView?.pause()
        } else {
            mVideoView?.release()
        }
    }


}
