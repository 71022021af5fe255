/*
 * Shows a paged, full-screen vertical video feed with a header row above the feed items, and keeps
 * like, hi-five, comment and follow counters on those items in step with server replies and
 * EventBus events. initPage wires the HomeViewModel observers and fires the first requests. The
 * feed page and the home header data each bump a shared counter, and the adapter is built once
 * both have arrived. After that, a snap listener reports the visible item, and one shared
 * VideoView is moved into that item's container and played. The field pos picks which feed item
 * the counter-update methods change, so whichever code sets it last decides the target.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.dialog.FreeAdmissionDialog
import com.quanedex.xiaozhuo.ui.dialog.GifImageDialog
import com.quanedex.xiaozhuo.ui.dialog.HiFiveDialog
import com.quanedex.xiaozhuo.ui.find.FindLikeBean
import com.quanedex.xiaozhuo.ui.home.CommentBean
import com.quanedex.xiaozhuo.ui.home.HomeBean
import com.quanedex.xiaozhuo.ui.home.HomeRollNoticeAnim
import com.quanedex.xiaozhuo.ui.home.HomeViewModel
import com.quanedex.xiaozhuo.ui.homevideo.bean.CreateHiFiveBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveDialogBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveItemData
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveUserBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveUserItem
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeArticleBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeVideoFeedBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeVideoFeedItem
import com.quanedex.xiaozhuo.ui.homevideo.bean.VideoInfo
import com.quanedex.xiaozhuo.ui.im.chatservice.ReceiveHiFive
import com.quanedex.xiaozhuo.ui.im.hello.FollowChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.DeleteCommentEvent
import com.quanedex.xiaozhuo.ui.inspiration.NiceChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailAdapter
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareCardView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel
import com.quanedex.xiaozhuo.utils.widget.video.MyDKVideoView
import com.quanedex.xiaozhuo.utils.widget.video.controller.CompleteView
import com.quanedex.xiaozhuo.utils.widget.video.controller.ErrorView
import com.quanedex.xiaozhuo.utils.widget.video.controller.PrepareView
import com.quanedex.xiaozhuo.utils.widget.video.controller.StandardVideoController
import com.quanedex.xiaozhuo.utils.widget.video.controller.TitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeVideoFragment : BaseFragment() {

    lateinit var mCompleteView: CompleteView
    lateinit var mErrorView: ErrorView
    lateinit var mTitleView: TitleView
    lateinit var mController: StandardVideoController
    /**
     * Index into feedData that the like, comment and hi-five update methods act on. The double
     * tap, like events, follow events and scrollToTop all overwrite it.
     */
    var pos = 0
    var mVideoView: VideoView<AbstractPlayer>? = null
    var imgLike: ImageView? = null
    var likeNum: TextView? = null
    var tvComment: TextView? = null
    /**
     * Created only on the first setAdapter call; later calls reuse the same manager and adapter.
     */
    private var linearLayoutManager: LinearLayoutManager? = null
    private var videoAdapter: HomeVideoAdapter? = null
    lateinit var mViewModel: HomeViewModel
    lateinit var gifImageDialog: GifImageDialog
    var rlGuide: RelativeLayout? = null
    /**
     * Feed index whose video was last attached and started by startVideo. The snap callback
     * compares against it so that an item already playing is not restarted.
     */
    var mCurPos: Int = 0
    var imgFollow: ImageView? = null
    var mCurFeed: HomeVideoFeedItem? = null
    /**
     * Stays false until the first pass of the snap callback's loop, so the first item of that
     * first pass does not get its isStart flag rewritten.
     */
    private var isStartVideo: Boolean = false
    var mCurVideoInfo: VideoInfo? = null
    /**
     * Feed page number: 1 on refresh, login or scrollToTop, and incremented by each load-more.
     */
    private var p = 1
    /**
     * Running sum of vertical scroll deltas. scrollToTop reads it to tell whether the list has
     * moved away from the top.
     */
    private var y = 0
    /**
     * Last snapped feed index. It picks the item reported as watched and decides whether the light
     * status bar flag applies.
     */
    private var playPosition = 0
    lateinit var commonDialog: CommonDialog

    // Feed list shared between refreshes and load-more pages
    private val data: MutableLiveData<MutableList<HomeVideoFeedItem>> by lazy {
        // Starting with an empty list means the clear and addAll calls in the feed observer never
        // see a null value.
        MutableLiveData<MutableList<HomeVideoFeedItem>>().apply { value = mutableListOf() }
    }

    /**
     * mViewModel is lateinit, so this must not be read before initPage assigns it.
     */
    override fun getLifecycleObserver(): LifecycleObserver = mViewModel

    /**
     * Sets up the window flags, the reload button and every ViewModel observer, sends the first
     * requests, and then builds the player. The observers have to be registered before the
     * requests go out so that no reply is missed.
     */
    override fun initPage() {
        // Light status bar icons are only requested on API 23 and above, where that flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // Reload repeats the three startup requests with the current page number, not page 1.
        requireView().findViewById<TextView>(R.id.tv_reload).clickDelay {
            showLoadingDialog()
            mViewModel.requestHomeFeedData(p)
            mViewModel.requestHomeData()
            mViewModel.requestComment()
        }
        showLoadingDialog()
        EventBus.getDefault().register(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).setEnableLoadMore(true)
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)).get(HomeViewModel::class.java)
        // A non-null payload with a positive size restarts the rolling comment banner on an
        // emptied container. A null or empty payload hides the banner.
        mViewModel.commentData.observe(this, Observer<ResponseBean<CommentBean>?> {
            if (it?.data != null) {
                if (it.data?.size!! > 0) {
                    requireView().findViewById<RelativeLayout>(R.id.rl_comment).visibility = View.VISIBLE
                    val list = it.data?.list
                    requireView().findViewById<RelativeLayout>(R.id.rl_comment).removeAllViews()
                    HomeRollNoticeAnim().start(list!!, activity!!, requireView().findViewById<RelativeLayout>(R.id.rl_comment))
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rl_comment).visibility = View.GONE
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rl_comment).visibility = View.GONE
            }
        })
        // homeData keeps the last non-null reply, so a reply without data still counts toward flag
        // as long as an earlier one succeeded. The adapter is built only at exactly flag == 2.
        // Example: after a refresh resets flag to 0, feed arrives (1), home arrives (2), and
        // setAdapter runs.
        mViewModel.homeData.observe(this, Observer<HomeBean> {
            if (it.data != null) {
                homeData = it
            }
            ImageUtil.showImageView(activity!!, requireView().findViewById<ImageView>(R.id.img_home_bg), it.data?.background)
            if (homeData != null) {
                flag++
                if (flag == 2) {
                    setAdapter()
                }
            }

        })
        // Generic end-of-request signal. It stops the spinner and both refresh and load-more
        // indicators, whether or not data came back.
        mViewModel.mFinishLoad.observe(this, Observer<Boolean> {
            dismissLoadingDialog()
            requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).finishRefresh()
        })
        // After the list has been shown once (isShow), failures no longer bring up the failure
        // layout.
        mViewModel.failed.observe(this, Observer<Boolean> {
            if (it && !isShow) {
                requireView().findViewById<LinearLayout>(R.id.ll_failed).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_failed).visibility = View.GONE
            }
        })

        // Every feed reply bumps flag, but only a non-empty list changes the data. A refresh
        // (isFresh) clears the list first, while load-more appends. A positive next keeps
        // load-more enabled. Once the home data has also arrived (flag >= 2), the adapter is
        // refreshed. Example: on a load-more, flag goes from 2 to 3 and setAdapter runs again.
        mViewModel.homeFeedData.observe(this, Observer<HomeVideoFeedBean> {
            flag++
            if (it.data != null) {
                if (it.data!!.list!!.size > 0) {
                    if (isFresh) {
                        data.value?.clear()
                    }
                    if (it.data != null) {
                        if (it.data!!.list!!.size > 0) {
                            data.value!!.addAll(it.data!!.list!!)
                            // feedData becomes the same list object as data.value, so later edits
                            // made through either name are seen by both.
                            feedData = data.value
                        }
                    }
                    if (it.data!!.next!! > 0) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).setEnableLoadMore(true)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).setEnableLoadMore(false)
                    }
                    if (flag >= 2) {
                        setAdapter()
                    }
                }
            }
            dismissLoadingDialog()
            requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).finishRefresh()
        })
        mViewModel.follow.observe(this, FollowStatusObserver(this))
        // Only a returned id of 0 or 1 counts as a like status, and it is applied to the item at
        // pos with the pop animation. A message is shown as a toast unless the error code is one
        // of the four listed.
        mViewModel.findLikeData.observe(this, Observer<FindLikeBean> {
            if ((it.error_code == 0 && it.data != null && it.data!!.id != null && it.data!!.id!!.toInt() == 0)
                    || (it.data != null && it.data!!.id != null && it.data!!.id!!.toInt() == 1)) {
                setLikeImage(it.data?.id?.toInt()!!, imgLike!!, likeNum!!, true)
            }
            if (!TextUtils.isEmpty(it.message)) {
                if (it.error_code != 4161222 && it.error_code != 4190027 && it.error_code != 4161241 && it.error_code != 4161240) {
                    ToastUtil.show(context!!, it.message!!)
                }
            }
        })
        mViewModel.toastString.observe(this, Observer<String> {
            ToastUtil.show(activity!!, it)
        })
        // Bumps the comment count of the item at pos by one. Exactly 10000 is shown as "1.0w",
        // below that as the plain number, and above that as the server's comment_num_text.
        // Example: "9999" becomes 10000 and shows "1.0w".
        mViewModel.createSuccessIsComment.observe(this, Observer<Boolean> {
            val num = (feedData?.get(pos)?.comment_num)?.toInt()?.plus(1)
            feedData?.get(pos)?.comment_num = num.toString()
            tvComment?.setText(num.toString())
            when {
                num!! == 10000 -> {
                    tvComment?.text = "1.0w"
                }
                num < 10000 -> {
                    tvComment?.setText(num.toString())
                }
                num > 10000 -> {
                    tvComment?.setText(feedData?.get(pos)?.comment_num_text)
                }
            }
        })
        // Stores the returned queue and shows only its head. showHiFiveDialog walks through the
        // rest as each dialog is dismissed.
        mViewModel.hiFiveData.observe(this, Observer<ResponseBean<HiFiveDialogBean>> {
            if (it.error_code == 0) {
                if (it.data!!.list!!.isNotEmpty()) {
                    listHiFive = it.data!!.list!!
                    showHiFiveDialog(listHiFive!![0])
                }
            }
        })
        // A successful hi-five updates the icon and counter last bound by startVideo, without
        // animation. Toasts are filtered by the same four error codes as the like observer.
        mViewModel.createhiFive.observe(this, Observer<ResponseBean<CreateHiFiveBean>> {
            if (it.error_code == 0) {
                if (imgLike != null && likeNum != null) {
                    setHiFiveImage(imgLike!!, likeNum!!, false)
                }
            }
            if (!TextUtils.isEmpty(it.message)) {
                if (it.error_code != 4161222 && it.error_code != 4190027 && it.error_code != 4161240 && it.error_code != 4161241) {
                    ToastUtil.show(context!!, it.message!!)
                }
            }
        })
        // Closes the loading spinner and opens the hi-five user popup from the returned data.
        mViewModel.hiFiveUserData.observe(this, Observer<ResponseBean<HiFiveUserBean>> {
            dismissLoadingDialog()
            showHiFiveuser(it.data!!)
        })
        mViewModel.specialIdetityData.observe(this, FreeAdmissionObserver(this))
        mViewModel.requestHomeFeedData(p)
        mViewModel.requestHomeData()
        mViewModel.requestComment()
        mViewModel.getHiFiveDialogData()
        // The event alert is requested only for a logged-in account.
        if (XiaoZhuoApplication.account!!.isLogin()) {
            mViewModel.getEventAlert()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_comment).clickDelay {
        }

        // Pull-to-refresh restarts paging at page 1, resets the arrival counter so the adapter
        // waits for both feed and home replies, and releases the current player.
        requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).setOnRefreshListener {
            isFresh = true
            p = 1
            flag = 0
            mViewModel.requestHomeFeedData(p)
            mViewModel.requestHomeData()
            mViewModel.requestComment()
            requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).setEnableLoadMore(true)
            mVideoView?.release()
        }

        // Load-more only fetches the next feed page. flag is left as it is, so the feed observer
        // refreshes the adapter straight away.
        requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).setOnLoadMoreListener {
            isFresh = false
            p += 1
            mViewModel.requestHomeFeedData(p)
        }
        // Five seconds after it is started, the timer reveals the guide overlay, marks the item at
        // pos as guided and records in preferences that the guide was shown.
        mCountDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                rlGuide?.visibility = View.VISIBLE
                feedData?.get(pos)?.isGuide = true
                PreferenceUtils.setGuideHiFive(true)
            }

        }
        initVideoView()
    }

    /**
     * Builds the single VideoView and controller that startVideo later moves from item to item.
     * Looping is on, so a clip restarts instead of ending.
     */
    private fun initVideoView() {
        mVideoView = VideoView<AbstractPlayer>(activity!!)
        mController = object : StandardVideoController(activity!!) {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                return super.onDoubleTap(e)
            }

            // A double tap sends a hi-five of type "1" to the author of the playing item. Setting
            // pos first makes the later createhiFive reply update that same item.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                pos = mCurPos
                mViewModel.sendHiFive("1", feedData?.get(mCurPos)?.account_info?.account_id!!)
                return true
            }

            // Reports the clip as watched once playback passes watch_report_seconds. Example: with
            // 3 seconds, the report fires at the first tick past 3000 ms. The flag is cleared only
            // after a report, so logged-out users keep being checked on each tick. It is set again
            // on the next snap or by scrollToTop.
            override fun setProgress(duration: Int, position: Int) {
                super.setProgress(duration, position)
                if (position > XiaoZhuoApplication.watch_report_seconds * 1000 && isWatchRepors) {
                    if (XiaoZhuoApplication.account!!.isLogin()) {
                        mViewModel.requestFeedWatch(feedData!![playPosition].id!!)
                        isWatchRepors = false
                    }
                }
            }
        }
        mErrorView = ErrorView(activity)
        mController.addControlComponent(mErrorView)
        mController.setShowPlayBtn(true)
        mCompleteView = CompleteView(activity!!)
        mController.addControlComponent(mCompleteView)
        mTitleView = TitleView(activity!!)
        mController.addControlComponent(mTitleView)
        mVideoView!!.setLooping(true)
        mVideoView!!.setVideoController(mController) //设置控制器

        mVideoView!!.setOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {

            }

            // IDLE detaches the player view from its current item. PLAYING and PAUSED start and
            // stop the progress updates and log a start or stop analytics event for the current
            // video and feed item.
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    VideoView.STATE_IDLE -> {
                        MyDKVideoView.removeViewFormParent(mVideoView)
                    }
                    VideoView.STATE_PLAYING -> {
                        mController.startProgress()
                        // Entering PLAYING clears the user-paused mark that onPause and
                        // onHiddenChanged rely on.
                        mAlreadyPause = false
                        BIUtil.setMap(PublicParams.paramsMap)
                        BIUtil().setAction("startvideo").setPage("A_Index").setSpm("A_Index:module=video:pos=-20:frame=-1").setCtx(BIUtil.CtxBuilder().kv("video_type", "1").kv("video_id", (mCurVideoInfo?.video_id ?: 0).toString()).kv("video_account", mCurFeed?.account_info?.account_id).kv("inspiration_id", mCurFeed?.id).build()).execute()
                    }
                    VideoView.STATE_PAUSED -> {
                        mController.stopProgress()
                        BIUtil.setMap(PublicParams.paramsMap)
                        BIUtil().setAction("stopvideo").setPage("A_Index").setSpm("A_Index:module=video:pos=-20:frame=-1").setCtx(BIUtil.CtxBuilder().kv("video_type", "1").kv("video_id", (mCurVideoInfo?.video_id ?: 0).toString()).kv("video_account", mCurFeed?.account_info?.account_id).kv("inspiration_id", mCurFeed?.id).build()).execute()
                    }
                }
            }
        })
    }

    /**
     * Moves the shared player into the feed item at position and plays the first clip through the
     * app's caching proxy. Adapter positions are one higher than feed indices because of the
     * header row. If that row is not laid out, the URL is set but nothing starts and mCurPos stays
     * the same, so the next snap tries again.
     */
    fun startVideo(feed: HomeVideoFeedItem?, position: Int) {
        if (mVideoView != null && feed != null) {
            mVideoView!!.release()
            val proxy = XiaoZhuoApplication.getProxy(activity!!)
            val proxyUrl = proxy.getProxyUrl(feed.item_list!![0].video_info!!.video_mp4_path)
            mVideoView!!.setUrl(proxyUrl)
            val view = requireView().findViewById<RecyclerView>(R.id.rv_home_video).layoutManager!!.findViewByPosition(position + 1)
            if (view != null) {
                val controller = mController
                controller.addControlComponent(view.findViewById<PrepareView>(R.id.prepare_view_home_video), true)
                MyDKVideoView.removeViewFormParent(mVideoView)
                // Adding the player at index 0 places it under the item's other children, such as
                // the prepare cover.
                view.findViewById<FrameLayout>(R.id.fl_home_video_player_container).addView(mVideoView, 0)
                VideoViewManager.instance().add(mVideoView, MyDKVideoView.TAG_HOME_LIST)
                // These views become the targets for the hi-five and like updates from the
                // ViewModel observers.
                imgLike = view.findViewById(R.id.img_video_like)
                likeNum = view.findViewById(R.id.tv_video_likenum)
                mVideoView!!.start()
                mCurPos = position
                mCurVideoInfo = feed.item_list!![0].video_info!!
                mCurFeed = feed
            }
        }
    }

    private var mAdapter: InspirationDetailAdapter? = null
    private var isFresh = false

    /**
     * Counts feed and home replies since the last reset. setAdapter waits until both have arrived.
     */
    private var flag = 0
    var feedData: MutableList<HomeVideoFeedItem>? = null
    private var commentsData: List<CommentItem>? = null
    private var articleData: HomeArticleBean? = null
    var homeData: HomeBean? = null
    /**
     * On the first call it creates the adapter, the pager snapping and the position callback.
     * Every call stops the refresh indicators and pushes the current feed and home data to the
     * adapter. The snap callback calls this method again to redraw after flag changes.
     */
    private fun setAdapter() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).finishRefresh()
        dismissLoadingDialog()
        if (videoAdapter != null) {
            if (feedData != null) {
                videoAdapter!!.setData(feedData!!)
            }
            if (homeData != null) {
                videoAdapter!!.setHomeData(homeData!!)
            }
            videoAdapter!!.notifyDataSetChanged()
        } else {
            videoAdapter = HomeVideoAdapter(context!!)
            if (feedData != null) {
                videoAdapter!!.setData(feedData!!)
            }
            if (homeData != null) {
                videoAdapter!!.setHomeData(homeData!!)
            }
            linearLayoutManager = LinearLayoutManager(context)
            // PagerSnapHelper refuses to attach to a RecyclerView that already has a fling
            // listener, so any existing one is cleared first.
            requireView().findViewById<RecyclerView>(R.id.rv_home_video).onFlingListener = null
            var mStartLinearSnapHelper = PagerSnapHelper()
            mStartLinearSnapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_home_video))
            requireView().findViewById<RecyclerView>(R.id.rv_home_video).addOnScrollListener(SnapOnScrollListener(mStartLinearSnapHelper) { curPos ->
                if (curPos >= 0) {
                    playPosition = curPos
                    isWatchRepors = true
                    // Only a real change of item restarts playback, so repeated callbacks for the
                    // same item leave the video running.
                    if (mCurPos != curPos) {
                        startVideo(feedData?.get(curPos), curPos)
                    }
                    if (feedData != null) {
                        for (index in feedData!!.indices) {
                            if (isStartVideo) {
                                feedData?.get(index)?.item_list?.get(0)?.video_info?.isStart = index == curPos
                            }
                            feedData?.get(index)?.isGuide = false
                            isStartVideo = true
                        }
                        setAdapter()
                    }
                    // The light status bar is used only while the first feed item is on screen.
                    // Further down, the screen is plain full-screen.
                    if (playPosition == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        } else {
                            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        }
                    } else {
                        activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }
                }
            })
            requireView().findViewById<RecyclerView>(R.id.rv_home_video).layoutManager = linearLayoutManager
            requireView().findViewById<RecyclerView>(R.id.rv_home_video).adapter = videoAdapter
        }

        // The scroll-sum listener is added only once, even though setAdapter runs many times.
        if (!isScrollYListenerAdded) {
            isScrollYListenerAdded = true
            requireView().findViewById<RecyclerView>(R.id.rv_home_video).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    y += dy
                }
            })
        }
        videoAdapter?.homeVideoCallBack = HomeVideoCallBackImpl(this)
        // From now on, request failures no longer show the failure layout.
        isShow = true
    }

    private var isShow = false
    private var isScrollYListenerAdded = false
    private var isOnPause = false

    /**
     * A login change reloads everything from page 1 and releases the player, the same way a
     * pull-to-refresh does.
     */
    @Subscribe
    fun onEvent(event: LoginStatusBean) {
        isFresh = true
        p = 1
        flag = 0
        mVideoView?.release()
        mViewModel.requestHomeFeedData(p)
        mViewModel.requestHomeData()
        mViewModel.requestComment()
        requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).setEnableLoadMore(true)
    }

    /**
     * A new hi-five fetches the dialog queue only while this fragment is visible.
     */
    @Subscribe
    fun onEvent(event: ReceiveHiFive) {
        if (!isHidden) {
            mViewModel.getHiFiveDialogData()
        }
    }

    private var mComment: CommentItem? = null

    /**
     * Applies a like or unlike to every feed item with the event's id, moving pos to the match,
     * and redraws that row at index + 1 to skip the header. For comment events, it also adjusts
     * the matching comment in the ViewModel's list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeChanged(niceChangeEvent: NiceChangeEvent) {
        for (i in 0 until feedData!!.size) {
            if (feedData?.get(i)?.id == niceChangeEvent.id) {
                pos = i
                feedData?.get(i)?.like_status = niceChangeEvent.status.toInt()
                val num: Int?
                if (niceChangeEvent.status.toInt() == 1) {
                    num = feedData?.get(pos)?.like_num?.toInt()?.plus(1)
                    feedData?.get(pos)?.like_num = num.toString()
                } else {
                    num = feedData?.get(pos)?.like_num?.toInt()?.minus(1)
                    feedData?.get(pos)?.like_num = num.toString()
                }
                videoAdapter!!.notifyItemChanged(pos + 1)
            }
        }
        if (niceChangeEvent.type == "comment") {
            // Events for comments that are not loaded here are ignored.
            val comment = mViewModel.commentList.value?.firstOrNull { it.id == niceChangeEvent.id } ?: return
            comment.like_status = niceChangeEvent.status
            if (niceChangeEvent.status == "1") {
                comment.like_num += 1
            } else {
                comment.like_num -= 1
            }
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Keeps the comment counter of the item at pos in step with comments removed ("comment") or
     * added ("create"). A count of 0 shows a fixed label, 1 to 9999 the number, exactly 10000
     * "1.0w", and higher counts the server's comment_num_text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteComment(deleteCommentEvent: DeleteCommentEvent) {
        if (deleteCommentEvent.type == "comment") {
            val num = feedData?.get(pos)?.comment_num?.toInt()?.minus(1)
            feedData?.get(pos)?.comment_num = num.toString()
            when {
                num == 0 -> {
                    tvComment?.text = "留言"
                }
                num!! in 1..9999 -> {
                    tvComment?.setText(num.toString())
                }
                num == 10000 -> {
                    tvComment?.text = "1.0w"
                }
                num > 10000 -> {
                    tvComment?.setText(feedData?.get(pos)?.comment_num_text)
                }
            }

        } else if (deleteCommentEvent.type == "create") {
            val num = feedData?.get(pos)?.comment_num?.toInt()?.plus(1)
            feedData?.get(pos)?.comment_num = num.toString()
            tvComment?.setText(num.toString())
            when {
                num!! == 10000 -> {
                    tvComment?.text = "1.0w"
                }
                num < 10000 -> {
                    tvComment?.setText(num.toString())
                }
                num > 10000 -> {
                    tvComment?.setText(feedData?.get(pos)?.comment_num_text)
                }
            }

        }
    }

    /**
     * Updates follow_status on every item by that author. If the row is laid out, its follow icon
     * is swapped: status "1" loads the unfollow icon URL, and anything else loads the follow icon
     * URL, each with a bundled fallback image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowChanged(followChangeEvent: FollowChangeEvent) {
        for (i in 0 until feedData!!.size) {
            if (feedData?.get(i)?.account_info?.account_id == followChangeEvent.accountId) {
                pos = i
                feedData?.get(i)?.follow_status = followChangeEvent.status?.toInt()
                var img: ImageView? = requireView().findViewById<RecyclerView>(R.id.rv_home_video).layoutManager?.findViewByPosition(pos + 1)?.findViewById(R.id.img_video_follow)
                if (img != null && followChangeEvent.status == "1") {
                    ImageUtil.showImageView(activity!!, img!!, data.value!![pos].un_follow_icon_url, R.mipmap.icon_blue_isfollow)
                } else if (img != null) {
                    ImageUtil.showImageView(activity!!, img!!, data.value!![pos].follow_icon_url, R.mipmap.icon_blue_follow)
                }
            }
        }
    }

    /**
     * Sets the like status of the item at pos and moves its count by one. Example: "9999" plus one
     * shows "1.0w", while "1" minus one shows a fixed label instead of 0. Counts above 10000, and
     * anything after an unlike that matches no other case, show like_num_text. The icon is loaded
     * from the hi-five or un-hi-five image info, depending on the status.
     */
    fun setLikeImage(status: Int, img: ImageView, tv: TextView, isAnimator: Boolean) {
        feedData?.get(pos)?.like_status = status
        if (status == 1) {
            val likeNum = feedData?.get(pos)?.like_num?.toInt()?.plus(1)
            feedData?.get(pos)?.like_num = likeNum.toString()
            when {
                likeNum!! == 10000 -> {
                    tv.text = "1.0w"
                }
                likeNum < 10000 -> {
                    tv.setText(likeNum.toString())
                }
                likeNum > 10000 -> {
                    tv.setText(feedData?.get(pos)?.like_num_text)
                }
            }
            ImageUtil.getBitmap(activity!!, feedData?.get(pos)?.hi_five_image_info) {
                img.setImageBitmap(it)
            }
        } else {
            val likeNum = feedData?.get(pos)?.like_num?.toInt()?.minus(1)
            feedData?.get(pos)?.like_num = likeNum.toString()
            when {
                likeNum == 0 -> {
                    tv.text = "喜欢"
                }
                likeNum!! in 1..9999 -> {
                    tv.setText(likeNum.toString())
                }
                likeNum == 10000 -> {
                    tv.text = "1.0w"
                }
                else -> {
                    tv.setText(feedData?.get(pos)?.like_num_text)
                }
            }
            ImageUtil.getBitmap(activity!!, feedData?.get(pos)?.un_hi_five_image_info) {
                img.setImageBitmap(it)
            }
        }
        if (isAnimator) {
            setLikeAnimator(img)
        }
    }

    /**
     * Marks the item at pos as hi-fived and adds one to hi_five_num. Above 10000 the counter text
     * is left as it was, because no branch matches.
     */
    fun setHiFiveImage(img: ImageView, tv: TextView, isAnimator: Boolean) {
        feedData?.get(pos)?.hi_five_status = "1"
        ImageUtil.getBitmap(activity!!, feedData?.get(pos)?.hi_five_image_info) {
            img.setImageBitmap(it)
        }
        val likeNum = feedData?.get(pos)?.hi_five_num?.toInt()?.plus(1)
        feedData?.get(pos)?.hi_five_num = likeNum.toString()
        when {
            likeNum!! == 10000 -> {
                tv.text = "1.0w"
            }
            likeNum < 10000 -> {
                tv.setText(likeNum.toString())
            }
        }
        if (isAnimator) {
            setLikeAnimator(img)
        }
    }

    override var fpermissionCallBack: BaseFragment.FPermissionCallBack? = null

    /**
     * Requires the context to be an AppCompatActivity. An alpha of 0.6 dims the window behind the
     * popup, and 1 restores it.
     */
    private fun darkenBackground(bgcolor: Float, context: Context?) {
        val lp = (context as AppCompatActivity).window.attributes
        lp.alpha = bgcolor
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = lp
    }

    /**
     * Pops the icon from nothing to 1.5 times its size and back to normal size over 500 ms.
     */
    private fun setLikeAnimator(image: ImageView) {
        ObjectAnimator.ofFloat(image, "scaleX", 0f, 1.5f, 1f).let { scaleX ->
            ObjectAnimator.ofFloat(image, "scaleY", 0f, 1.5f, 1f).let { scaleY ->
                AnimatorSet().apply {
                    playTogether(scaleX, scaleY)
                    duration = 500
                    start()
                }
            }
        }

    }

    private var shareData: HomeVideoFeedItem? = null

    private val alreadyInsFlag = 3
    /**
     * Fills a ShareModel from the feed item's share info, puts its id and callback in
     * application-wide fields, and opens the share card screen. It does nothing if no item exists
     * at position.
     */
    fun initShareView(position: Int) {
        shareData = feedData?.get(position)
        if (shareData == null) return
        val shareModel = ShareModel()
        XiaoZhuoApplication.shareFeedId = shareData!!.id
        XiaoZhuoApplication.shareCallback = shareData?.share_info?.share_callback
        shareModel.shareUrl = shareData?.share_info?.share_url
        shareModel.shareTitle = shareData?.share_info?.share_title
        shareModel.shareDesc = shareData?.share_info?.share_desc
        shareModel.reportLink = shareData?.report_link
        shareModel.shareImage = shareData?.share_info?.share_icon
        shareModel.viewTitle = shareData?.share_info?.top_title
        shareModel.shareType = "ins"
        shareModel.shareRouteType = shareData?.share_info!!.share_type
        shareModel.shareCardIns = shareData?.share_info?.share_card
        shareModel.isCard = shareData?.share_info!!.is_card == 1
        shareModel.isMe = shareData?.account_info!!.account_id == XiaoZhuoApplication.account!!.accountId
        XiaoZhuoApplication.shareExtra.clear()
        ActivityShareCardView.open(activity!!, shareModel, alreadyInsFlag, "ins_card")
    }

    override fun getViewPage() = R.layout.homevideo_fragment
    var mAlreadyPause: Boolean = false
    var mCountDownTimer: CountDownTimer? = null
    /**
     * Playback resumes only if the fragment is visible and the user had not paused it before
     * leaving.
     */
    override fun onResume() {
        super.onResume()
        if (!isHidden && !mAlreadyPause) {
            mVideoView?.resume()
        }
    }

    /**
     * Records a user pause first, because pausing below would make every clip look user-paused. A
     * playing clip is paused so it can resume later, and a clip in any other state is released.
     */
    override fun onPause() {
        super.onPause()
        mVideoView?.let {
            if (it.currentPlayState == VideoView.STATE_PAUSED) {
                mAlreadyPause = true
            }
        }
        mVideoView?.let {
            if (it.currentPlayState == VideoView.STATE_PLAYING) {
                mVideoView?.pause()
            } else {
                mVideoView?.release()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    lateinit var freeAdmissionDialog: FreeAdmissionDialog
    /**
     * Allows one watch report per snapped item. It is cleared after reporting and set again on
     * each snap and by scrollToTop.
     */
    private var isWatchRepors = true
    /**
     * When shown again, the fragment restores the status bar style for the current item, refreshes
     * comments, and shows any queued hi-five or fetches a new queue, then resumes unless the user
     * had paused. When hidden, it pauses or releases exactly like onPause.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (playPosition == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
            } else {
                activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            mViewModel.requestComment()
            if (listHiFive != null && listHiFive!!.size > 0) {
                showHiFiveDialog(listHiFive!![0])
            } else {
                mViewModel.getHiFiveDialogData()
                if (XiaoZhuoApplication.account!!.isLogin()) {
                    mViewModel.getEventAlert()
                }
            }
        }
        if (!hidden) {
            if (!mAlreadyPause) {
                mVideoView?.resume()
            }
        } else {
            mVideoView?.let {
                if (it.currentPlayState == VideoView.STATE_PAUSED) {
                    mAlreadyPause = true
                }
            }
            mVideoView?.let {
                if (it.currentPlayState == VideoView.STATE_PLAYING) {
                    mVideoView?.pause()
                } else {
                    mVideoView?.release()
                }
            }
        }
    }

    private lateinit var hiFiveDialog: HiFiveDialog
    /**
     * Queue of pending hi-fives. Its head is the dialog on screen, and it is removed when that
     * dialog is dismissed.
     */
    private var listHiFive: MutableList<HiFiveItemData>? = null
    /**
     * Shows one hi-five dialog and reports its head entry to the server. Its click either opens
     * the entry's link (pop_type "2") or sends a hi-five of type "2" back. Dismissing drops the
     * head and shows the next entry, so the whole queue is shown one entry at a time.
     */
    private fun showHiFiveDialog(hiFiveData: HiFiveItemData) {
        hiFiveDialog = HiFiveDialog.Builder(activity!!).setData(hiFiveData).click(View.OnClickListener {
            if (hiFiveData.pop_type == "2") {
                SchemeUtil.openWebViewOrScheme(context!!, hiFiveData.send_message_link!!, null)
            } else {
                mViewModel.sendHiFive("2", hiFiveData.account_id!!)
            }
            hiFiveDialog.dismiss()
        }).build()
        hiFiveDialog.show()
        hiFiveDialog.setOnDismissListener { dialog: DialogInterface? ->
            if (listHiFive != null && listHiFive!!.size > 0) {
                listHiFive!!.removeAt(0)
            }
            if (listHiFive != null && listHiFive!!.size > 0) {
                showHiFiveDialog(listHiFive!![0])
            }
        }
        mViewModel.updateHiFive(listHiFive?.get(0)?.account_id!!, listHiFive?.get(0)?.pop_type!!)
    }

    /**
     * Builds a bottom popup listing the users who hi-fived, seven per row, or shows the text
     * content when the list is empty. The hi-five button is offered only if the item at pos is not
     * yet hi-fived and is not the user's own post.
     */
    private fun showHiFiveuser(userData: HiFiveUserBean?) {
        var mPopupWindow: PopupWindow? = null
        var mPopupView: View = activity!!.layoutInflater.inflate(R.layout.layout_hi_five_user_dialog, null)
        val tvTitle: TextView = mPopupView.findViewById(R.id.tv_hi_five_title)
        val tvHiFive: TextView = mPopupView.findViewById(R.id.tv_dialog_hi_five)
        val tvContent: TextView = mPopupView.findViewById(R.id.tv_dialog_hi_five_content)
        val imgHiFiveClose: ImageView = mPopupView.findViewById(R.id.img_hi_five_close)
        val rvHiFive: RecyclerView = mPopupView.findViewById(R.id.rv_hi_five)
        tvTitle.text = userData?.pop_desc?.title
        tvContent.text = userData?.pop_desc?.content
        if (userData?.list?.size!! > 0) {
            rvHiFive.visibility = View.VISIBLE
            tvContent.visibility = View.GONE
            var adapter = HiFiveUserAdapter(activity!!)
            // This cast assumes the list's runtime type is mutable. If it is not, the cast throws.
            adapter.setData(userData.list as MutableList<HiFiveUserItem>)
            rvHiFive.layoutManager = GridLayoutManager(activity!!, 7)
            rvHiFive.adapter = adapter
        } else {
            rvHiFive.visibility = View.GONE
            tvContent.visibility = View.VISIBLE
        }
        if (feedData?.get(pos)?.hi_five_status == "1") {
            tvHiFive.visibility = View.GONE
        } else {
            if (feedData?.get(pos)?.account_info?.account_id != XiaoZhuoApplication.account!!.accountId) {
                tvHiFive.visibility = View.VISIBLE
            } else {
                tvHiFive.visibility = View.GONE
            }
        }
        val contentView: View = activity!!.layoutInflater.inflate(R.layout.homevideo_fragment, null)
        if (mPopupWindow == null) {
            mPopupWindow = PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            mPopupWindow.animationStyle = R.style.animTranslate
            mPopupWindow.isOutsideTouchable = true
        }

        if (mPopupWindow!!.isShowing) {
            mPopupWindow!!.dismiss()
        } else {
            mPopupWindow!!.showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
        }
        darkenBackground(0.6f, context!!)
        // On close, the dimming is undone, and for an already hi-fived item the counter is set to
        // the number of listed users. Example: 12 users gives "12". Exactly 10000 shows "1.0w".
        mPopupWindow!!.setOnDismissListener {
            darkenBackground(1f, context!!)
            if (feedData?.get(pos)?.hi_five_status == "1") {
                val num = userData?.list?.size
                feedData?.get(pos)?.hi_five_num = num.toString()
                when {
                    num!! == 10000 -> {
                        likeNum?.text = "1.0w"
                    }
                    num < 10000 -> {
                        likeNum?.text = num.toString()
                    }
                }
            }
        }

        imgHiFiveClose.clickDelay {
            mPopupWindow.dismiss()
        }

        // Sends a hi-five of type "1" to the author of the item at pos and closes the popup. The
        // createhiFive observer then updates the icon.
        tvHiFive.clickDelay {
            mViewModel.sendHiFive("1", feedData?.get(pos)?.account_info?.account_id!!)
            mPopupWindow.dismiss()
        }

    }

    /**
     * Works only if the list has scrolled, that is, y > 0. It releases playback, reloads from page
     * 1, marks only the first item as started, redraws and jumps back to the top.
     */
    fun scrollToTop() {
        if (y > 0) {
            mVideoView?.release()
            y = 0
            isFresh = true
            p = 1
            flag = 0
            mViewModel.requestHomeFeedData(p)
            mViewModel.requestHomeData()
            mViewModel.requestComment()
            requireView().findViewById<SmartRefreshLayout>(R.id.sl_home_video).setEnableLoadMore(true)
            if (feedData == null) return
            pos = 0
            playPosition = 0
            isWatchRepors = true
            for (index in feedData!!.indices) {
                feedData?.get(index)?.item_list?.get(0)?.video_info?.isStart = false
            }
            feedData?.get(0)?.item_list?.get(0)?.video_info?.isStart = true
            setAdapter()
            requireView().findViewById<RecyclerView>(R.id.rv_home_video).scrollToPosition(0)
        }

    }

    /**
     * Choices for when SnapOnScrollListener reports a new position: on every scroll step, or only
     * once scrolling settles.
     */
    companion object {
        const val NOTIFY_ON_SCROLL = 0
        const val NOTIFY_ON_SCROLL_STATE_IDLE = 1
    }

    /**
     * Reports snapped-item changes as feed indices, which are adapter positions minus one for the
     * header row. It also switches snapping off while the header is mostly in view.
     */
    inner class SnapOnScrollListener(
            private val snapHelper: SnapHelper,
            var behavior: Int = NOTIFY_ON_SCROLL,
            var onSnapPositionChangeListener: ((position: Int) -> Unit)? = null
    ) : RecyclerView.OnScrollListener() {
        private var snapPosition = RecyclerView.NO_POSITION
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            recyclerView.layoutManager?.let {
                // While the header row is laid out and its top is no more than 100 px above the
                // edge, snapping is detached so the header scrolls freely. Otherwise it is
                // attached. Attaching to the RecyclerView it already holds returns at once in
                // SnapHelper.
                if (recyclerView.layoutManager!!.findViewByPosition(0) != null) {
                    if (recyclerView.layoutManager!!.findViewByPosition(0)!!.top < -100) {
                        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_home_video))
                    } else {
                        snapHelper.attachToRecyclerView(null)
                    }

                } else {
                    snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_home_video))
                }
            }
            if (behavior == NOTIFY_ON_SCROLL) {
                notifySnapPositionChange(recyclerView)
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            if (behavior == NOTIFY_ON_SCROLL_STATE_IDLE
                    && newState == RecyclerView.SCROLL_STATE_IDLE) {
                notifySnapPositionChange(recyclerView)
            }
        }

        /**
         * Fires only when the snapped adapter position differs from the last one reported.
         * Example: snapping to adapter position 3 calls the listener with 2, and snapping to the
         * header calls it with -1.
         */
        private fun notifySnapPositionChange(recyclerView: RecyclerView) {
            val manager = recyclerView.layoutManager ?: return
            val snapView = snapHelper.findSnapView(manager) ?: return
            val position = manager.getPosition(snapView)
            val snapPositionChange = snapPosition != position
            if (snapPositionChange) {
                onSnapPositionChangeListener?.invoke(position - 1)
                snapPosition = position
            }
        }
    }
}
