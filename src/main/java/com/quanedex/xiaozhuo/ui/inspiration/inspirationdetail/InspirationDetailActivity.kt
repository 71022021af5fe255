/*
 * Shows the detail screen for one inspiration post: a header, a paged comment list with load-more,
 * a comment input, a like button, share menus and floating coins that can be collected. The header
 * is either a web page, when jump_type is 1 and gls_url is set, or a ViewPager of images and
 * videos that share one player instance, which startVideo moves into whichever page is in front.
 * initPage connects the view model's LiveData fields to view updates and then requests comments,
 * detail and coins. The Handler runs two loops: one retries pushing header data into the adapter
 * until the adapter exists, and one counts down each coin's reveal delay. EventBus is registered
 * in initPage and unregistered in onDestroy, and its events keep like counts, follow state and
 * deletion in sync with other screens.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.scheme.webview.WebChromeClient
import com.quanedex.framework.scheme.webview.WebViewClient
import com.quanedex.framework.scheme.webview.WebViewSettingUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.im.hello.FollowChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.DeleteInsSuccessEvent
import com.quanedex.xiaozhuo.ui.inspiration.NiceChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.VideoInfo
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CoinData
import com.quanedex.xiaozhuo.utils.AnimUtils
import com.quanedex.xiaozhuo.utils.StickyScrollView
import com.quanedex.xiaozhuo.utils.TextWatcherImpl
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.ShareData
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareCardView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel
import com.quanedex.xiaozhuo.utils.share.shareview.ShareViewItemModel
import com.quanedex.xiaozhuo.utils.widget.video.MyDKVideoView
import com.quanedex.xiaozhuo.utils.widget.video.controller.CompleteView
import com.quanedex.xiaozhuo.utils.widget.video.controller.ErrorView
import com.quanedex.xiaozhuo.utils.widget.video.controller.GestureView
import com.quanedex.xiaozhuo.utils.widget.video.controller.PrepareView
import com.quanedex.xiaozhuo.utils.widget.video.controller.StandardVideoController
import com.quanedex.xiaozhuo.utils.widget.video.controller.TitleView
import com.quanedex.xiaozhuo.utils.widget.video.controller.VodControlView
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InspirationDetailActivity : BaseActivity() {

    /**
     * The comment being replied to. The adapter's reply callback in showComments sets it. It is
     * cleared after a successful create or when funcSoftBoard runs. While it is non-null, the send
     * button posts a reply instead of a top-level comment.
     */
    var mComment: CommentItem? = null
    /**
     * Detail of the post being shown. This class never assigns it; it only reads it and updates
     * single fields on it. handleMsg, initShareView, updateLike and getImageRealHeight dereference
     * it with !!, so they must run only after it has been set.
     */
    var mHeadData: InspirationDetailData? = null
    /**
     * Created by the first showComments call. Until then, handleMsg keeps reposting itself instead
     * of binding header data.
     */
    private var mAdapter: InspirationDetailAdapter? = null
    /**
     * Header mode used by the scroll listener: 0 before setHeadView, 1 for the web page header, 2
     * for the pager header.
     */
    private var insStatus = 0
    lateinit var commonDialog: CommonDialog
    /**
     * Set only by the web load-failure listener. Once it is true, the finish listener no longer
     * reveals the web view, even if progress reaches 100.
     */
    var isLoadFailed = false
    /**
     * Real display width and height in pixels, system bars included, captured in initPage.
     * setHeadView scales media to this width and clamps the header to this height.
     */
    private var width = 0
    private var height = 0
    /**
     * Header height in pixels after scaling. setHeadView and getImageRealHeight write it, and the
     * image-first scroll fade is measured against it.
     */
    private var headerHeight = 0
    /**
     * allCount is the number of coins in the current batch, and alreadyCount is how many have been
     * added to the container so far. showCoins resets both. Coin ticks stop reposting once
     * alreadyCount reaches allCount.
     */
    private var allCount = 0
    private var alreadyCount = 0

    lateinit var mController: StandardVideoController
    var mCurVideoInfo: VideoInfo? = null
    /**
     * The only player instance. startVideo detaches it and re-adds it to the current pager page
     * instead of creating one player per page.
     */
    var mDKVideoView: MyDKVideoView<AbstractPlayer>? = null
    /**
     * Pager position and video of the most recent startVideo call. The video id is reported in the
     * start and stop events.
     */
    var mCurPos = 0
    /**
     * Set in onPause when the player is in play state 4, and cleared when state 3 is reported.
     * While it is true, onResume leaves the player as it is instead of resuming it.
     */
    var mAlreadyPause = false
    var insVpCurrItem = 0
    lateinit var mErrorView: ErrorView
    lateinit var mCompleteView: CompleteView
    lateinit var mTitleView: TitleView
    /**
     * Handles one coin-reveal tick. Each pending coin message carries its own remaining delay in
     * arg1, and every handled tick takes 100 off it unless isPaused is set. Once arg1 reaches 0,
     * the coin view is added and arg2 is set to 1 so it is not posted again.
     * Example: with a coin whose delay is 350, ticks leave 250, 150, 50, -50, and the coin
     * appears on the fourth tick.
     */
    private fun handleMsgCoin(msg: Message) {
        // While the activity is paused, ticks keep arriving every 100 ms but the countdown does
        // not advance, so coins wait for the screen to come back.
        if (!isPaused) {
            msg.arg1 -= 100
        }

        if (msg.arg1 <= 0) {
            val c1 = findViewById<FrameLayout>(R.id.fl_ins_detail_coin_container)
            c1.addView(msg.obj as View)
            msg.arg2 = 1
            alreadyCount++
        }
        // A new Message is obtained and copied because the Looper recycles the delivered Message
        // once this callback returns, so that object cannot be sent again.
        if (msg.arg2 == 0 && alreadyCount < allCount) {
            val msg1 = Message.obtain()
            msg1.arg1 = msg.arg1
            msg1.obj = msg.obj
            msg1.what = msg.what
            msg1.arg2 = msg.arg2
            mHandler.sendMessageDelayed(msg1, 100)
        }
    }

    /**
     * Created at field initialisation, so it is bound to the main Looper. what 0 is the
     * header-binding retry and what 1 is a coin tick; any other what is ignored. Returning true
     * marks every message as handled.
     */
    internal val mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            0 -> {
                handleMsg()
            }
            1 -> {
                handleMsgCoin(msg)
            }
            else -> {
            }
        }
        true
    })

    /**
     * Binds header data into the comment adapter and refreshes it. If the comments have not
     * arrived yet, the adapter does not exist, so it retries every 100 ms until showComments
     * creates it. mHeadData must be non-null when this runs.
     */
    private fun handleMsg() {
        if (null != mAdapter) {
            mAdapter!!.setHeadData(mHeadData!!)
            mAdapter!!.notifyDataSetChanged()
        } else {
            mHandler.sendEmptyMessageDelayed(0, 100)
        }
    }

    /**
     * setHeadView adds one indicator ImageView here for each pager item, in page order.
     */
    val imageItemArrayList = ArrayList<ImageView>()

    /**
     * Activity-scoped view model created on first use. It is also returned from
     * getLifecycleObserver, so BaseActivity receives the same instance the observers below use.
     */
    internal val mViewModel
            by lazy {
                ViewModelProvider(
                        this,
                        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                )[InspirationDetailViewModel::class.java]
            }

    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun initPage() {
        isFullScreen = false
        // The player and its controller are built first, so that the pager adapter created later
        // in setHeadView always has a player for startVideo.
        initVideoView()
        // Gives the root layout focus so the comment input does not start focused.
        findViewById<ConstraintLayout>(R.id.cl_root_ins_detail).isFocusable = true
        findViewById<ConstraintLayout>(R.id.cl_root_ins_detail).isFocusableInTouchMode = true
        findViewById<ConstraintLayout>(R.id.cl_root_ins_detail).requestFocus()

        EventBus.getDefault().register(this)
        hideSoftInputOutsideEditText()
        mViewModel.apply {

            // Real metrics include the navigation bar area, so width and height are the full panel
            // size rather than the app window size.
            val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            // 包括虚拟按键的宽高
            manager.defaultDisplay.getRealMetrics(outMetrics)
            width = outMetrics.widthPixels
            height = outMetrics.heightPixels
            findViewById<RecyclerView>(R.id.rv_inspiration_detail).layoutManager =
                    LinearLayoutManager(
                            this@InspirationDetailActivity
                    )

            isFullScreen = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.BLACK
            }

            // The topic id is optional here: a missing extra leaves the view model's default in
            // place.
            if (intent.getStringExtra(EXTRA_TOPIC_ID) != null) {
                mViewModel.topicId = intent.getStringExtra(EXTRA_TOPIC_ID)!!
            }

            // A missing comment type closes the screen. finish() only schedules closing, so the
            // remaining setup and the requests below still run.
            if (intent.getStringExtra(EXTRA_COMMENT_TYPE) != null) {
                mViewModel.commentType = intent.getStringExtra(EXTRA_COMMENT_TYPE)!!
            } else {
                finish()
            }

            commentList.observe(this@InspirationDetailActivity) { t -> showComments(t) }
            toastString.observe(this@InspirationDetailActivity) { t -> showToast(t) }
            coinsList.observe(this@InspirationDetailActivity) { t -> showCoins(t) }
            collectView.observe(this@InspirationDetailActivity) { t ->
                findViewById<FrameLayout>(R.id.fl_ins_detail_coin_container).removeView(t)
            }
            shareDataOrange.observe(this@InspirationDetailActivity) { t ->
                shareCardOrange(
                        t
                )
            }

            collectData.observe(this@InspirationDetailActivity, CollectResultObserver(this@InspirationDetailActivity))
            findViewById<SmartRefreshLayout>(R.id.refresh_inspiration_detail).setEnableFooterTranslationContent(
                    false
            )
            // Once the view model emits on mCloseLoadMore, load-more is switched off. Nothing in
            // this class turns it back on.
            mCloseLoadMore.observe(this@InspirationDetailActivity) {
                findViewById<SmartRefreshLayout>(R.id.refresh_inspiration_detail).setEnableLoadMore(
                        false
                )
            }
            showLoadingFlag.observe(this@InspirationDetailActivity) {
                if (it) showLoadingDialog() else dismissLoadingDialog()
            }
            // headData goes to InspirationDetailObserver, which receives this activity and so can
            // reach setHeadView, updateLike and the adapter.
            headData.observe(this@InspirationDetailActivity, InspirationDetailObserver(this@InspirationDetailActivity))

            delInfo.observe(this@InspirationDetailActivity) {
                findViewById<TextView>(R.id.tv_del_info).text = it
            }

            findViewById<ImageView>(R.id.img_ins_back_del).clickDelay {
                finish()
            }

            // After a comment or reply is created, the reply target and the input are both
            // cleared, so the next send starts as a top-level comment.
            createSuccessIsComment.observe(this@InspirationDetailActivity) {
                //回复成功,就清空
                dismissLoadingDialog()
                mComment = null
                findViewById<EditText>(R.id.et_comment_input).text.clear()
            }

            finishFlag.observe(this@InspirationDetailActivity) {
                finish()
            }

            // The failure panel appears only while no header has been rendered (isShow is false).
            // A failure that arrives after setHeadView hides the panel instead.
            failed.observe(this@InspirationDetailActivity) {
                if (it && !isShow) {
                    findViewById<LinearLayout>(R.id.ll_ins_failed).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_ins_failed).visibility = View.GONE
                }
            }
            // Any finished load, first page or later, closes the dialog and ends both
            // refresh-layout indicators.
            mFinishLoad.observe(this@InspirationDetailActivity) {
                dismissLoadingDialog()
                findViewById<SmartRefreshLayout>(R.id.refresh_inspiration_detail).finishLoadMore()
                findViewById<SmartRefreshLayout>(R.id.refresh_inspiration_detail).finishRefresh()
            }

            //加载评论数据
            showLoadingDialog()
            // true requests the first page; the load-more listener passes false for the pages
            // after it.
            requestComments(true)
            getInsDetail()
            getInsCoins()
        }

        //重新加载
        findViewById<TextView>(R.id.tv_ins_reload).clickDelay {
            mViewModel.run {
                showLoadingDialog()
                requestComments(true)
                getInsDetail()
                getInsCoins()
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_inspiration_detail).setOnLoadMoreListener {
            mViewModel.requestComments(false)
        }
        // Pull-to-refresh is off, so only the footer load-more can fetch more comments.
        findViewById<SmartRefreshLayout>(R.id.refresh_inspiration_detail).setEnableRefresh(false)

        findViewById<ImageView>(R.id.img_ins_back).clickDelay {
            finish()
        }
        // Send is enabled for any non-empty text; input made only of spaces still counts as
        // non-empty.
        findViewById<EditText>(R.id.et_comment_input).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_comment_send).isEnabled = s != null && s.isNotEmpty()
            }
        })
        findViewById<TextView>(R.id.tv_comment_send).clickDelay {
            mViewModel.apply {
                showLoadingDialog()
                if (null != mComment) {

                    // When replying, the fourth argument is the top-level id and the fifth is the
                    // exact reply. Replying to comment 42 with reply_id "0" passes 42 and null.
                    // Replying to comment 57 whose reply_id is 42 passes 42 and 57.
                    createComment(
                            topicId,
                            this@InspirationDetailActivity.findViewById<EditText>(R.id.et_comment_input).text.toString(),
                            "2",
                            if (mComment!!.reply_id == "0") {
                                mComment!!.id
                            } else {
                                mComment!!.reply_id
                            },
                            if (mComment!!.reply_id == "0") {
                                null
                            } else {
                                mComment!!.id
                            }
                    )
                } else {
                    //点击发送
                    createComment(
                            topicId,
                            this@InspirationDetailActivity.findViewById<EditText>(R.id.et_comment_input).text.toString(),
                            "2"
                    )
                }
            }
        }
        findViewById<ImageView>(R.id.img_bianzu).clickDelay {
            initShareView()
        }
        // Hook kept by the base class. Clearing mComment here means the next send is posted as a
        // top-level comment rather than a reply.
        funcSoftBoard = {
            if (mComment != null) {
                mComment = null
            }
        }
        mRootView = findViewById(R.id.cl_root_ins_detail)
        mFloatingView = findViewById(R.id.ll_comment_input)
        isNeedDisappear = false
        // Keeps the indicator row in step with the pager. It assumes the row holds exactly one
        // ImageView per page, in page order, as setHeadView builds it.
        findViewById<ViewPager>(R.id.ins_vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                val ttt = findViewById<LinearLayout>(R.id.ll_find_head_select).childCount
                for (i in 0 until ttt) {
                    val imageView = findViewById<LinearLayout>(R.id.ll_find_head_select).getChildAt(i) as ImageView
                    if (i == position) {
                        imageView.setImageResource(R.drawable.ic_item_process_selected_white)
                    } else {
                        imageView.setImageResource(R.drawable.ic_item_process_unselected)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    /**
     * Builds the single player and its controller with error, complete, title, control-bar and
     * gesture components. Each page's PrepareView is added later, in startVideo. Playback loops.
     * The state listener detaches the player on state 0 and reports start (state 3) and stop
     * (state 4) events, using video id 0 when no video has been started.
     */
    fun initVideoView() {
        mDKVideoView = MyDKVideoView<AbstractPlayer>(this)
        //创建StandardVideoController
        mController = StandardVideoController(this)
        //创建ErrorView,ErrorView是一个播放发生错误时的界面
        mErrorView = ErrorView(this)
        mController.addControlComponent(mErrorView)
        //创建CompleteView,CompleteView是一个播放完成时的界面
        mCompleteView = CompleteView(this)
        mController.addControlComponent(mCompleteView)
        //创建TitleView,播放界面标题,在全屏时才会显示和隐藏
        mTitleView = TitleView(this)
        mController.addControlComponent(mTitleView)

        //创建VodControlView,VodControlView是点播的底部控制条
        val mVodControlView = VodControlView(this)
        mController.addControlComponent(mVodControlView)
        //创建GestureView,GestureView用于在手势时等的界面显示
        val mGestureView = GestureView(this)
        mController.addControlComponent(mGestureView)

        mDKVideoView!!.setVideoController(mController)
        mDKVideoView!!.setLooping(true)
        mDKVideoView!!.setOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {

            }

            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    0 -> {
                        MyDKVideoView.removeViewFormParent(mDKVideoView)
                    }
                    3 -> {
                        //开始播放
                        mAlreadyPause = false
                        BIUtil.setMap(PublicParams.paramsMap)
                        BIUtil().setAction("startvideo").setPage(
                                "A_Index")
                                .setSpm("A_Index:module=video:pos=-20:frame=-1").setCtx(
                                        BIUtil.CtxBuilder().kv("video_type", "1").kv(
                                                "video_id",
                                                (mCurVideoInfo?.video_id ?: 0).toString()
                                        ).kv("video_account", mHeadData?.account_info?.account_id)
                                                .kv("inspiration_id", mHeadData?.id).build()
                                )
                                .execute()
                    }
                    4 -> {
                        //停止播放
                        BIUtil.setMap(PublicParams.paramsMap)
                        BIUtil().setAction("stopvideo").setPage("A_Index")
                                .setSpm("A_Index:module=video:pos=-20:frame=-1").setCtx(
                                        BIUtil.CtxBuilder().kv("video_type", "1").kv(
                                                "video_id",
                                                (mCurVideoInfo?.video_id ?: 0).toString()
                                        ).kv("video_account", mHeadData?.account_info?.account_id)
                                                .kv("inspiration_id", mHeadData?.id).build()
                                )
                                .execute()
                    }
                }
            }
        })
    }

    /**
     * Stops whatever is playing, then points the shared player at this item. The mp4 path is used
     * when it is non-empty, otherwise the original path; for example, an empty mp4 path with an
     * original path set plays the original. The chosen URL is passed through the application's
     * proxy before playback.
     */
    private fun startVideo(videoInfo: VideoInfo?, position: Int) {
        mDKVideoView?.apply {
            release()
            val url = if (videoInfo?.video_mp4_path.isNullOrEmpty()) {
                videoInfo?.video_original_path
            } else{
                videoInfo?.video_mp4_path
            }
            val proxy = XiaoZhuoApplication.getProxy(this@InspirationDetailActivity)
            val proxyUrl: String = proxy.getProxyUrl(url ?: videoInfo?.video_mp4_path)
            mDKVideoView?.setUrl(proxyUrl)
            // The first frame is loaded by URL and, once ImageUtil hands back the bitmap, it is
            // processed by BitmapUtil.getGs and set as the player background.
            ImageUtil.getBitmap(
                    this@InspirationDetailActivity,
                    videoInfo?.video_first_frame
            ) { bitmap ->
                mDKVideoView!!.setVideoBackground(BitmapUtil.getGs(bitmap, this@InspirationDetailActivity))
            }
            // Takes the PrepareView from currentView. That view must be the page being shown,
            // which setPrimaryItem and instantiateItem arrange by setting currentView before they
            // call this. !! throws if no page exists yet.
            mController.addControlComponent(
                    (this@InspirationDetailActivity.findViewById<ViewPager>(R.id.ins_vp).adapter as UltraPagerAdapter).currentView!!.findViewById<PrepareView>(R.id.prepare_view_ins_detail),
                    true
            )

            // The player is removed from its old parent first, because adding a view that still
            // has a parent throws IllegalStateException. It goes in at index 0, beneath the
            // container's other children.
            MyDKVideoView.removeViewFormParent(mDKVideoView)
            ((this@InspirationDetailActivity.findViewById<ViewPager>(R.id.ins_vp).adapter as UltraPagerAdapter).currentView!!.findViewById<FrameLayout>(R.id.fl_ins_detail_player_container)).addView(
                    mDKVideoView,
                    0
            )
            // Registered under TAG_MINE; onDestroy removes that tag again.
            VideoViewManager.instance().add(mDKVideoView, MyDKVideoView.TAG_MINE)

            mDKVideoView?.start()
            mCurPos = position
            mCurVideoInfo = videoInfo
        }
    }

    /**
     * One page per item_list entry. Image items (item_type 1) show the middle-size image and open
     * a viewer when tapped. Every other type shows its first frame in the PrepareView and hosts
     * the shared player when it is the current page.
     */
    inner class UltraPagerAdapter : PagerAdapter() {
        val activity: InspirationDetailActivity get() = this@InspirationDetailActivity
        var currentView: View? = null
        /**
         * ViewPager calls this for the page in front, often several times in a row. The parent
         * check starts playback only when the player is not already in this page's container, so
         * repeated calls do not restart the video.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            currentView = `object` as View?
            val item = mHeadData?.item_list?.getOrNull(position)
            if (item != null && item.item_type != 1 &&
                    mDKVideoView?.parent !== currentView?.findViewById<FrameLayout>(R.id.fl_ins_detail_player_container)) {
                startVideo(item.video_info, position)
            }
        }

        /**
         * A null item_list gives 0 pages.
         */
        override fun getCount(): Int {
            return if (mHeadData?.item_list == null) {
                0
            } else {
                mHeadData?.item_list!!.size
            }
        }

        /**
         * currentView is set here too, so that a startVideo call from this method finds this
         * page's PrepareView and container.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(this@InspirationDetailActivity)
                    .inflate(R.layout.layout_insbanner_item, null)
            val itemImg: ImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            val fl2 = view.findViewById<FrameLayout>(R.id.fl_ins_detail_player_container)
            container.addView(view)
            currentView = view
            val imageInfo = mHeadData?.item_list?.get(position)
            //图片
            if (imageInfo != null && imageInfo.item_type == 1) {

                // The URI array covers every item index, so the tapped position indexes the same
                // entry in the viewer.
                val middleImageList = arrayOfNulls<Uri>(mHeadData?.item_list!!.size)
                for (i in mHeadData?.item_list!!.indices) {
                    val gi = mHeadData?.item_list?.get(i)?.image_info?.image_middle
                    val uri = Uri.parse(gi)
                    middleImageList[i] = uri
                }
                Glide.with(this@InspirationDetailActivity)
                        .load(mHeadData?.item_list?.get(position)?.image_info?.image_middle)
                        .into(itemImg)
                itemImg.visibility = View.VISIBLE
                itemImg.clickDelay(ImageClickAction(this, middleImageList, position))
            } else {
                //视频
                val videoInfo = mHeadData?.item_list?.get(position)?.video_info
                ImageUtil.showImageView(
                        this@InspirationDetailActivity,
                        view.findViewById<PrepareView>(R.id.prepare_view_ins_detail)
                                .findViewById<View>(R.id.thumb) as ImageView, videoInfo?.video_first_frame
                )
                fl2.visibility = View.VISIBLE
                itemImg.visibility = View.GONE
                // ViewPager also builds the pages next to the current one ahead of time, so only
                // the page at the current item starts playback from here.
                if (position == this@InspirationDetailActivity.findViewById<ViewPager>(R.id.ins_vp).currentItem) {
                    startVideo(videoInfo, position)
                }
            }
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            // A page's key object is its root view, so matching is by identity.
            return arg0 === arg1
        }

    }

    /**
     * Copies the orange share data into a card model of type "orange" and opens the card sheet
     * with flag 4, then dismisses the loading dialog.
     */
    private fun shareCardOrange(shareData: ShareData) {
        val shareModel = ShareModel().apply {
            shareUrl = shareData.share_url
            shareTitle = shareData.share_title
            shareDesc = shareData.share_desc
            shareImage = shareData.share_icon
            shareUrlForMiniProgram = shareData.share_url_mini_program
            viewTitle = shareData.top_title
            isCard = true
            shareImageCard = shareData.share_image_url
            shareCardOrange = shareData.share_card_orange
            shareType = "orange"
        }
        ActivityShareCardView.open(
                this,
                shareModel,
                alreadyFlagOrange,
                "orange_card"
        )
        dismissLoadingDialog()
    }

    /**
     * 初始化分享部分
     */
    internal fun initShareView() {
        // Does nothing until detail has loaded. It writes the share callback and both extra-item
        // lists into fields on XiaoZhuoApplication, so the sheet that opens afterwards reads the
        // values for this post.
        if (null == mHeadData) {
            return
        }
        val shareModel = ShareModel().apply {
            XiaoZhuoApplication.shareCallback = mHeadData!!.share_info.share_callback

            shareUrl = mHeadData!!.share_info.share_url
            shareTitle = mHeadData!!.share_info.share_title
            shareDesc = mHeadData!!.share_info.share_desc
            reportLink = mHeadData!!.report_link
            shareImage = mHeadData!!.share_info.share_icon
            viewTitle = mHeadData!!.share_info.top_title
            shareImageCard = mHeadData!!.share_info.share_image_url
            shareType = "ins"
            shareRouteType = mHeadData!!.share_info.share_type
            shareCardIns = mHeadData!!.share_info.share_card
            isCard = mHeadData!!.share_info.is_card == 1
            // isMe compares the post owner with the signed-in account id, and isOfficeEvent is
            // true when the post has a non-empty gls_url.
            isMe = mHeadData!!.account_info.account_id == XiaoZhuoApplication.account.accountId
            isOfficeEvent = !mHeadData!!.gls_url.isNullOrEmpty()
        }

        // Both extra lists are cleared before each add, so opening the sheet again does not stack
        // duplicate delete or shield entries.
        XiaoZhuoApplication.shareExtra.clear()
        XiaoZhuoApplication.shareExtra.add(
                ShareViewItemModel(
                        R.drawable.icon_share_delete,
                        resources.getString(R.string.delete),
                        DeleteShareClickListener(this)
                )
        )
        XiaoZhuoApplication.shareReportExtra.clear()
        XiaoZhuoApplication.shareReportExtra.add(
                ShareViewItemModel(
                        R.drawable.sheild,
                        "屏蔽",
                        ShieldTextClickListener(this)
                )
        )
        ActivityShareCardView.open(
                this,
                shareModel,
                alreadyInsFlag,
                "ins_card"
        )
    }


    /**
     * Sets the icon from like_status and installs a click listener that sends the opposite state:
     * a liked post sends "0", an unliked one sends "1". The click only requests the change and
     * plays the animation. mHeadData changes in onLikeChanged when a matching xz_feed event
     * arrives, and that handler calls this method again.
     */
    internal fun updateLike() {

        if (null == mHeadData) return
        if (mHeadData!!.like_status == "1") {
            findViewById<ImageView>(R.id.iv_comment_like).setImageResource(R.drawable.icon_liked)
            findViewById<ImageView>(R.id.iv_comment_like).clickDelay {
                mViewModel.handleLike(mHeadData!!.id, "0", "xz_feed")
                setLikeAnimator(findViewById(R.id.iv_comment_like))
            }
        } else {
            findViewById<ImageView>(R.id.iv_comment_like).setImageResource(R.drawable.icon_ins_detail_like_default)
            findViewById<ImageView>(R.id.iv_comment_like).clickDelay {
                mViewModel.handleLike(mHeadData!!.id, "1", "xz_feed")
                setLikeAnimator(findViewById(R.id.iv_comment_like))
            }
        }
        // Counts from 1 to 9999 are shown as numbers, 10000 and above use the server's
        // like_num_text (12345 shows that text), and 0 shows nothing. A negative count matches no
        // branch, so the previous text stays.
        if (1 <= mHeadData!!.like_num && 9999 >= mHeadData!!.like_num) {
            findViewById<TextView>(R.id.tv_comment_like_num).text = mHeadData!!.like_num.toString()
        } else if (mHeadData!!.like_num >= 10000) {
            findViewById<TextView>(R.id.tv_comment_like_num).text = mHeadData!!.like_num_text
        } else if (mHeadData!!.like_num == 0) {
            findViewById<TextView>(R.id.tv_comment_like_num).text = ""
        }
    }

    /**
     * 给喜欢动画
     * @param image 需要设置动画的imageView
     */
    private fun setLikeAnimator(image: ImageView) {
        // Both axes go 0 → 1.5 → 1 together over 500 ms, a pop that settles back to normal size.
        val scaleXAnimator = ObjectAnimator.ofFloat(image, "scaleX", 0F, 1.5F, 1F)
        val scaleYAnimator = ObjectAnimator.ofFloat(image, "scaleY", 0F, 1.5F, 1F)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(listOf(scaleXAnimator, scaleYAnimator))
        animatorSet.setDuration(500)
                .start()
    }

    /**
     * Moves position into range and returns the item's height scaled to the full screen width,
     * storing it in headerHeight. A negative position becomes 0. A position past the end steps
     * down one at a time: with 3 items, 5 becomes 4, then 3, then 2. item_list must be non-empty.
     */
    fun getImageRealHeight(position: Int, itemType: Int): Int {
        if (position < 0) {
            return getImageRealHeight(0, itemType)
        }
        if (position > mHeadData?.item_list?.size!! - 1) {
            return getImageRealHeight(position - 1, itemType)
        }
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        // 包括虚拟按键的宽高
        manager.defaultDisplay.getRealMetrics(outMetrics)
        val screenWidth = outMetrics.widthPixels
        var height = 0
        var realWidth = 0
        // Image items use their own size. Video items always use item 0's size, whatever the
        // position. Either branch also shows or hides view_bg.
        if (itemType == 1) {
            findViewById<View>(R.id.view_bg).visibility = View.GONE
            //图片
            height = mHeadData?.item_list?.get(position)?.image_info?.image_height!!
            realWidth = mHeadData?.item_list?.get(position)?.image_info?.image_width!!
        } else {
            findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
            //视频
            height = mHeadData?.item_list?.get(0)?.video_info?.video_original_height!!
            realWidth = mHeadData?.item_list?.get(0)?.video_info?.video_original_width!!
        }
        // Example: a 1080×800 image on a 1440 px wide screen gives a rate of about 1.333 and a
        // height of 1066. Unlike setHeadView, the result is not clamped to the screen height.
        val realRate: Float = screenWidth.toFloat() / realWidth
        headerHeight = (height * realRate).toInt()
        return headerHeight
    }

    /**
     * Set in onPause and cleared in onResume. handleMsgCoin reads it to freeze coin countdowns.
     */
    var isPaused = false

    /**
     * Shared by the "entry" and "fulfil" web show events of one load. It is renewed when
     * registerLoadOther fires, so the next load is reported under a new value.
     */
    private var timeStamp = System.currentTimeMillis().toString()

    /**
     * Becomes true once setHeadView has run; the failure observer uses it to keep the error panel
     * hidden over rendered content.
     */
    private var isShow = false
    /**
     * Builds the header, then installs the scroll listener that fades the toolbar. The web header
     * needs jump_type 1 and a non-empty gls_url. Otherwise a non-empty item_list gives the pager
     * header. With neither, insStatus stays 0 and the scroll listener changes nothing.
     */
    internal fun setHeadView() {
        if (mHeadData?.jump_type == 1 && !mHeadData?.gls_url.isNullOrEmpty()) {
            insStatus = 1
            val insViewClient = WebViewClient(this).apply {
                registerStart {
                    BIUtil.setMap(PublicParams.paramsMap)
                    BIUtil().setAction("show")
                            .setCtx(
                                    BIUtil.CtxBuilder().kv("url", mHeadData?.gls_url)
                                            .kv("view_status", "entry").kv("errmsg", "0")
                                            .kv("timestamp", timeStamp)
                                            .build()
                            )
                            .setPage("A_WebView").setSpm("parentpage:module=webview:pos=-20:frame=-1")
                            .execute()
                }
                registerLoadOther { timeStamp = System.currentTimeMillis().toString() }
                registerFinish(object : WebViewClient.OnWebLoadFinishListener { override fun onLoadFinish() {
                    // The page is revealed only when progress reaches 100 and no failure has been
                    // recorded. Network images are unblocked and the "fulfil" event is logged.
                    // Otherwise the view stays hidden in non-debug builds.
                    if (findViewById<WebView>(R.id.ins_detail_webview).progress >= 100 && !isLoadFailed) {
                        findViewById<WebView>(R.id.ins_detail_webview).visibility = View.VISIBLE
                        findViewById<WebView>(R.id.ins_detail_webview).settings.blockNetworkImage =
                                false
                        BIUtil.setMap(PublicParams.paramsMap)
                        BIUtil().setAction("show")
                                .setCtx(
                                        BIUtil.CtxBuilder().kv("url", mHeadData?.gls_url)
                                                .kv("view_status", "fulfil").kv("errmsg", "0")
                                                .kv("timestamp", timeStamp)
                                                .build()
                                )
                                .setPage("A_WebView").setSpm("parentpage:module=webview:pos=-20:frame=-1")
                                .execute()
                    } else {
                        // 非调试包加载未完成时隐藏
                        if ((XiaoZhuoApplication.instance!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                            findViewById<WebView>(R.id.ins_detail_webview).visibility = View.GONE
                        }
                    }
                } })
                // A load failure hides the page and sets isLoadFailed only in release builds.
                register(object : WebViewClient.OnWebLoadFailedListener { override fun onLoadFailed() {
                    if ((XiaoZhuoApplication.instance!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                        findViewById<WebView>(R.id.ins_detail_webview).visibility = View.GONE
                        isLoadFailed = true
                    }
                } })
            }
            WebViewClient.schemeUpper = WebViewClient.schemeUpper
            WebViewClient.schemeLower = WebViewClient.schemeLower
            val insWebChromeClient = WebChromeClient()
            // The user agent carries the client version from PublicParams.cver.
            val userAgent = "小着/${PublicParams.cver}"
            val settingBuilder = WebViewSettingUtil.Builder()
            settingBuilder.setWebView(findViewById<WebView>(R.id.ins_detail_webview))
                    .setWebChromeClient(insWebChromeClient).setWebViewClient(insViewClient)
            WebViewSettingUtil.initWebViewSetting(settingBuilder, userAgent, XiaoZhuoApplication.isDebug)
            findViewById<WebView>(R.id.ins_detail_webview).settings.blockNetworkImage = false
            findViewById<WebView>(R.id.ins_detail_webview).loadUrl(mHeadData?.gls_url)
            findViewById<WebView>(R.id.ins_detail_webview).visibility = View.VISIBLE
        } else if (mHeadData?.item_list != null && mHeadData?.item_list!!.size > 0) {
            insStatus = 2
            //list 多图
            if (mHeadData?.item_list!!.size > 1) {
                findViewById<LinearLayout>(R.id.ll_find_head_select).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_find_head_select).visibility = View.GONE
            }
            var realHeight: Int
            var realWidth: Int
            var realRate: Float
            //第一个
            if (mHeadData?.item_list?.get(0)?.item_type == 1) {
                realHeight = mHeadData?.item_list!![0]?.image_info?.image_height!!
                realWidth = mHeadData?.item_list!![0]?.image_info?.image_width!!
                findViewById<ConstraintLayout>(R.id.ins_head_view).tag = "aaaaa"
                findViewById<ImageView>(R.id.img_bg).visibility = View.GONE
            } else {
                realHeight = mHeadData!!.item_list!![0]?.video_info?.video_original_height!!
                realWidth = mHeadData!!.item_list!![0]?.video_info?.video_original_width!!
                findViewById<ConstraintLayout>(R.id.ins_head_view).tag = "sticky"
                findViewById<ImageView>(R.id.img_bg).visibility = View.VISIBLE
            }
            //固定宽度 等比缩放高度
            realRate = width / realWidth.toFloat() // 计算缩放比例
            realHeight = (realHeight * realRate).toInt()
            realHeight = if (realHeight > height) {
                height
            } else {
                realHeight
            }
            headerHeight = realHeight
            findViewById<ViewPager>(R.id.ins_vp).apply {
                layoutParams.height = realHeight
                setLayoutParams(layoutParams)
            }
            findViewById<View>(R.id.view_bg).apply {
                layoutParams.height = realHeight
                setLayoutParams(layoutParams)
            }
            findViewById<ImageView>(R.id.img_bg).apply {
                layoutParams.height = realHeight
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                setLayoutParams(layoutParams)
            }
            // The background always uses item 0's video first frame, even for an image-first post,
            // where img_bg is hidden anyway.
            ImageUtil.getBitmap(
                    this@InspirationDetailActivity,
                    mHeadData?.item_list?.get(0)?.video_info?.video_first_frame
            ) { bitmap ->
                findViewById<ImageView>(R.id.img_bg).setImageBitmap(BitmapUtil.getGs(bitmap, this@InspirationDetailActivity))
            }
            val itemList = mHeadData?.item_list
            findViewById<LinearLayout>(R.id.ll_find_head_select).removeAllViews()
            // One dot per item with 5 dp of right padding, except the last. The first dot starts
            // selected to match the pager's initial item 0.
            for (i in itemList!!.indices) {
                val imageView = ImageView(this)
                //最后一个Image无padding
                if (i != itemList.size - 1) {
                    imageView.setPadding(
                            0,
                            0,
                            DensityUtil.dip2px(this, 5),
                            0
                    )
                }
                if (i == 0) {
                    imageView.setImageResource(R.drawable.ic_item_process_selected_white)
                } else {
                    imageView.setImageResource(R.drawable.ic_item_process_unselected)
                }
                imageItemArrayList.add(imageView)
                findViewById<LinearLayout>(R.id.ll_find_head_select).addView(imageView)
            }
            // A new adapter is installed on every call, so calling again rebuilds all pages.
            val pagerAdapter = UltraPagerAdapter()
            findViewById<ViewPager>(R.id.ins_vp).adapter = pagerAdapter
            findViewById<RelativeLayout>(R.id.ins_rl).visibility = View.VISIBLE
        }
        isShow = true
        // Web header: toolbar alpha ramps over the first 500 px of scroll, so scrollY 250 gives
        // 0.5. Pager header with an image first: the toolbar fades in across the 200 px before
        // headerHeight. With headerHeight 1000, scrollY 900 gives (200 − 100) / 200 = 0.5. At
        // scrollY 800 or less it is transparent. At exactly headerHeight no branch applies, so the
        // last state stays.
        findViewById<StickyScrollView>(R.id.ins_sv).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (insStatus == 1) {
                if (scrollY <= 0) {
                    findViewById<RelativeLayout>(R.id.rl_ins_toobla).alpha = 0f
                    findViewById<ImageView>(R.id.img_ins_back)
                            .setImageResource(R.mipmap.back_white_icon)
                    findViewById<ImageView>(R.id.img_bianzu)
                            .setImageResource(R.mipmap.icon_white_bianzu)
                    findViewById<TextView>(R.id.tv_ins_toobla).setTextColor(resources.getColor(R.color.white))
                } else if (1 <= scrollY && 499 >= scrollY) {
                    findViewById<RelativeLayout>(R.id.rl_ins_toobla).alpha = scrollY.toFloat() / 500
                    findViewById<ImageView>(R.id.img_ins_back)
                            .setImageResource(R.drawable.icon_back_small)
                    findViewById<ImageView>(R.id.img_bianzu)
                            .setImageResource(R.mipmap.icon_black_bianzu)
                    findViewById<TextView>(R.id.tv_ins_toobla).setTextColor(resources.getColor(R.color.common_333333))
                } else {
                    findViewById<RelativeLayout>(R.id.rl_ins_toobla).alpha = 1f
                    findViewById<TextView>(R.id.tv_ins_toobla).setTextColor(resources.getColor(R.color.common_333333))
                    findViewById<ImageView>(R.id.img_bianzu)
                            .setImageResource(R.mipmap.icon_black_bianzu)
                    findViewById<ImageView>(R.id.img_ins_back)
                            .setImageResource(R.drawable.icon_back_small)
                }
            }
            if (insStatus == 2) {
                if (mHeadData?.item_list?.get(0)?.item_type == 1) {
                    if (scrollY < headerHeight - 200) {
                        findViewById<RelativeLayout>(R.id.rl_ins_toobla).alpha = 0f
                        findViewById<ImageView>(R.id.img_ins_back)
                                .setImageResource(R.mipmap.back_white_icon)
                        findViewById<ImageView>(R.id.img_bianzu)
                                .setImageResource(R.mipmap.icon_white_bianzu)
                        return@OnScrollChangeListener
                    }
                    if (scrollY in (headerHeight - 200 + 1) until headerHeight) {
                        val alpha: Float = (200 - (headerHeight - scrollY)).toFloat() / 200
                        findViewById<RelativeLayout>(R.id.rl_ins_toobla).alpha = alpha
                        findViewById<ImageView>(R.id.img_ins_back)
                                .setImageResource(R.drawable.icon_back_small)
                        findViewById<ImageView>(R.id.img_bianzu)
                                .setImageResource(R.mipmap.icon_black_bianzu)
                        return@OnScrollChangeListener
                    }
                    if (scrollY > headerHeight) {
                        findViewById<RelativeLayout>(R.id.rl_ins_toobla).alpha = 1f
                        findViewById<ImageView>(R.id.img_ins_back)
                                .setImageResource(R.drawable.icon_back_small)
                        findViewById<ImageView>(R.id.img_bianzu)
                                .setImageResource(R.mipmap.icon_black_bianzu)
                        return@OnScrollChangeListener
                    }
                } else {
                    // Video-first header: the pager and background shrink by the scrolled distance
                    // while more than 608 px would remain. With a scaled height of 1920, scrollY
                    // 1000 gives 920 px. scrollY 1400 would give 520, which is not applied, so the
                    // last height above 608 stays.
                    val realWidth: Int = mHeadData?.item_list?.get(0)?.video_info?.video_original_width!!
                    val realHeight: Int = mHeadData?.item_list?.get(0)?.video_info?.video_original_height!!
                    //固定宽度 等比缩放高度
                    val realRate: Float = width / realWidth.toFloat() // 计算缩放比例
                    var tempHeight = (realHeight * realRate).toInt()
                    if (tempHeight > height) {
                        tempHeight = height
                    }
                    val realHeightStill = tempHeight - scrollY
                    if (realHeightStill > 608) {
                        findViewById<ViewPager>(R.id.ins_vp).apply {
                            layoutParams.height = realHeightStill
                            setLayoutParams(layoutParams)
                        }
                        findViewById<ImageView>(R.id.img_bg).apply {
                            layoutParams.height = realHeightStill
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                            setLayoutParams(layoutParams)
                        }
                    }
                }
            }
        })
    }

    /**
     * The first list creates the adapter, with offset 3, the empty text and a reply callback, and
     * attaches it to the RecyclerView. Later lists only update the empty text and the data. The
     * like and delete callbacks route back through the view model.
     */
    private fun showComments(list: List<CommentItem>) {
        findViewById<SmartRefreshLayout>(R.id.refresh_inspiration_detail).finishLoadMore()
        if (null == mAdapter) {
            mAdapter = InspirationDetailAdapter(
                    this@InspirationDetailActivity,
                    offset = 3,
                    mViewModel.commentEmptyText
            ) {
                // Tapping reply stores the target comment and focuses the input. toggleSoftInput
                // flips keyboard visibility rather than forcing it open.
                mComment = it
                //弹起软键盘
                findViewById<EditText>(R.id.et_comment_input).requestFocus()
                val inputManager: InputMethodManager =
                        (getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            mAdapter!!.apply {
                mViewModel = this@InspirationDetailActivity.mViewModel
                likeFunc = { id: String, like: String, type: String ->
                    this@InspirationDetailActivity.mViewModel.handleLike(id, like, type)
                }
                funcDelete = {
                    this@InspirationDetailActivity.mViewModel.deleteComment(it.id)
                }
                setData(list)
            }
            findViewById<RecyclerView>(R.id.rv_inspiration_detail).adapter = mAdapter
            // Nested scrolling is off so the list scrolls as part of the outer scroll view rather
            // than on its own.
            findViewById<RecyclerView>(R.id.rv_inspiration_detail).isNestedScrollingEnabled = false
        } else {
            mAdapter!!.run {
                setEmptyText(this@InspirationDetailActivity.mViewModel.commentEmptyText)
                setData(list)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Coin countdowns continue. The player resumes unless it was already in play state 4 when the
     * activity paused.
     */
    override fun onResume() {
        super.onResume()
        isPaused = false
        if (!mAlreadyPause) {
            mDKVideoView?.resume()
        }
    }

    override fun onPause() {
        // isPaused is set before anything else, so a coin tick that runs from here on leaves its
        // countdown unchanged.
        isPaused = true
        super.onPause()
        if (mDKVideoView != null && mDKVideoView!!.currentPlayState == 4) {
            mAlreadyPause = true
        }
        mDKVideoView?.pause()
    }

    /**
     * 获取布局ID
     */
    override fun getViewPage() = R.layout.inspiration_detail_activity

    override fun onBackPressed() {
        // The player gets the back press first. Only when it does not consume it does the activity
        // handle back normally.
        if (mDKVideoView?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    companion object {
        private const val EXTRA_TOPIC_ID = "extra_topic_id"
        private const val EXTRA_COMMENT_TYPE = "extra_comment_type"

        /**
         * Both extras are always set. initPage closes the screen when the comment type is missing.
         */
        fun open(context: Context, topicID: String, commentType: String) {
            val intent = Intent(context, InspirationDetailActivity::class.java).apply {
                putExtra(EXTRA_TOPIC_ID, topicID)
                putExtra(EXTRA_COMMENT_TYPE, commentType)
            }
            context.startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowChanged(followChangeEvent: FollowChangeEvent) {
        // Ignored when no detail is loaded, the status is null, or the event is for a different
        // account. Otherwise the new follow status is written into mHeadData and the adapter
        // rebinds its header.
        if (null == mHeadData || null == followChangeEvent.status) {
            return
        }
        if (followChangeEvent.accountId != mHeadData?.account_info?.account_id) {
            return
        }
        mHeadData!!.account_info.follow_status = followChangeEvent.status
        mAdapter?.run {
            setHeadData(mHeadData!!)
            notifyDataSetChanged()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeChanged(niceChangeEvent: NiceChangeEvent) {
        // Comment likes update the loaded item in place, adding or removing one from its count, so
        // the list matches without a refetch. Events for comments that are not loaded are ignored.
        if (niceChangeEvent.type == "comment") {
            mViewModel.commentList.value?.firstOrNull { t ->
                return@firstOrNull t.id == niceChangeEvent.id
            }?.apply {
                this.like_status = niceChangeEvent.status
                if (niceChangeEvent.status == "1") {
                    this.like_num++
                } else {
                    this.like_num--
                }
            }
            mAdapter?.notifyDataSetChanged()
        }
        if (niceChangeEvent.type == "xz_feed" && null != mHeadData) {

            if (niceChangeEvent.id == mHeadData!!.id) {
                mHeadData!!.like_status = niceChangeEvent.status
                if (niceChangeEvent.status == "1") {
                    mHeadData!!.like_num++
                } else {
                    mHeadData!!.like_num--
                }
                updateLike()
            }
        }
    }

    /**
     * Every DeleteInsSuccessEvent closes this screen after 200 ms, without checking which post it
     * refers to. MAIN_ORDERED queues the handling on the main thread instead of running it inside
     * post().
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDeleteSuccess(deleteInsSuccessEvent: DeleteInsSuccessEvent) {
        findViewById<RecyclerView>(R.id.rv_inspiration_detail).postDelayed({
            finish()
        }, 200)
    }

    /**
     * Starts a new batch: both counters are reset, pending what-1 ticks are removed and old coin
     * views are cleared, so a second list replaces the first. Each coin is inflated, set floating,
     * placed at random and sent straight away with its delay in arg1. The first tick already takes
     * 100 off, so a coin with delay 0 or 100 appears on that tick.
     */
    private fun showCoins(coins: List<CoinData>) {
        allCount = coins.size
        alreadyCount = 0
        mHandler.removeMessages(1)
        findViewById<FrameLayout>(R.id.fl_ins_detail_coin_container).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_ins_detail_coin_container).removeAllViews()
        val random = Random(System.currentTimeMillis())
        for (data in coins) {
            //加载布局
            val view = LayoutInflater.from(this@InspirationDetailActivity).inflate(
                    R.layout.orange_item,
                    findViewById<FrameLayout>(R.id.fl_ins_detail_coin_container),
                    false
            )
            //钱币动画
            AnimUtils.floatAnim(view)
            //钱币位置
            val sX = (random.nextInt(getScreenWidth() - DensityUtil.dip2px(this, 70)))
            val sY = (random.nextInt(DensityUtil.dip2px(this, 30), getScreenHeight() - DensityUtil.dip2px(this, 110)))
            ImageUtil.showImageView(
                    this,
                    view.findViewById<ImageView>(R.id.iv_orange_main),
                    data.coin_image.image_url,
                    R.mipmap.icon_orange
            )
            // The coin's size comes from the server in dp and is converted to pixels here.
            view.findViewById<ImageView>(R.id.iv_orange_main).layoutParams.width =
                    DensityUtil.dip2px(this, data.coin_image.image_width)
            view.findViewById<ImageView>(R.id.iv_orange_main).layoutParams.height =
                    DensityUtil.dip2px(this, data.coin_image.image_height)
            // The tapped coin's view is passed along. The collectView observer removes whichever
            // view the view model emits.
            view.findViewById<ImageView>(R.id.iv_orange_main).clickDelay {
                mViewModel.collectCoin(data.coin_id, view)
            }
            (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin = sY
            (view.layoutParams as ViewGroup.MarginLayoutParams).marginStart = sX
            val msg = Message.obtain()
            msg.what = 1
            msg.obj = view
            msg.arg1 = data.delay
            msg.arg2 = 0
            mHandler.sendMessage(msg)
        }
    }

    /**
     * Flags passed to ActivityShareCardView.open: 4 for the orange card and 3 for the post card.
     */
    private val alreadyFlagOrange = 4
    private val alreadyInsFlag = 3

    override fun onDestroy() {
        super.onDestroy()
        BIUtil.setMap(PublicParams.paramsMap)
        // The detail click event is logged only when detail loaded, with the post's type, id and
        // owner account.
        if (mHeadData != null) {
            BIUtil().setAction("click").setPage("A_Inspiration")
                    .setSpm("A_Inspiration:module=details:pos=-20:frame=-1").setCtx(
                            BIUtil.CtxBuilder().kv("inspiration_type", mHeadData?.feed_type.toString()).kv(
                                    "inspiration_id",
                                    mHeadData?.id!!
                            ).kv("inspiration_account", mHeadData?.account_info?.account_id!!).build()
                    )
                    .execute()
        }
        // Dropping every pending message stops coin ticks and the header retry from touching views
        // after destruction.
        mHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        // Clears the shared feed id held on the application, tears down the player registration
        // made in startVideo, and releases the player.
        XiaoZhuoApplication.shareFeedId = null
        VideoViewManager.instance().remove(MyDKVideoView.TAG_MINE)
        mDKVideoView?.release()
    }
}
