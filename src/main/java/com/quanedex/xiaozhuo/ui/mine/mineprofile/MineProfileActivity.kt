/*
 * Builds a user's profile page: a square header carousel of photos and videos, the nickname with
 * inline icons, tags, follow state, floating coins to collect, and two feed lists (the user's own
 * inspirations and liked ones) on a ViewPager. initPage reads the account id extra and attaches
 * observers to MineProfileViewModel's LiveData, so each request result updates its part of the UI.
 * It then sets up the pagers and the app bar listener and fires the first coin and home-page
 * requests. One shared VideoView is moved into whichever header page is tapped. mAlreadyPause
 * records whether the user paused it, so page changes, app bar scrolling and lifecycle callbacks
 * do not resume it against their choice. EventBus events from other screens patch the cached lists
 * or request fresh data; the register call in initPage is paired with unregister in onDestroy.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager
import com.google.android.material.appbar.AppBarLayout
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.dialog.MineOrangeDialog
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogActivity
import com.quanedex.xiaozhuo.ui.im.hello.FollowChangeEvent
import com.quanedex.xiaozhuo.ui.im.hello.HelloActivity
import com.quanedex.xiaozhuo.ui.inspiration.DeleteInsSuccessEvent
import com.quanedex.xiaozhuo.ui.inspiration.NiceChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedAdapter
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.InspirationReleaseActivity
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.NeedRefresh
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ImageBean
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout.FlowLayout
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout.TagAdapter
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout.TagFlowLayout
import com.quanedex.xiaozhuo.userlist.UserListActivity
import com.quanedex.xiaozhuo.utils.AnimUtils
import com.quanedex.xiaozhuo.utils.UrlImageSpan
import com.quanedex.xiaozhuo.utils.share.ShareData
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareCardView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel
import com.quanedex.xiaozhuo.utils.widget.video.MyDKVideoView
import com.quanedex.xiaozhuo.utils.widget.video.controller.CompleteView
import com.quanedex.xiaozhuo.utils.widget.video.controller.ErrorView
import com.quanedex.xiaozhuo.utils.widget.video.controller.GestureView
import com.quanedex.xiaozhuo.utils.widget.video.controller.PrepareView
import com.quanedex.xiaozhuo.utils.widget.video.controller.StandardVideoController
import com.quanedex.xiaozhuo.utils.widget.video.controller.TitleView
import kotlinx.android.synthetic.main.bottom_dialog_common.view.*
import kotlinx.android.synthetic.main.mine_profile.*
import kotlinx.android.synthetic.main.orange_item.view.*
import me.shaohui.bottomdialog.BottomDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs
import kotlin.random.Random

class MineProfileActivity : BaseActivity() {

    /**
     * Created on first access through the application-scoped AndroidViewModelFactory, so the same
     * instance survives configuration changes for this activity.
     */
    internal val mViewModel: MineProfileViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
            .get(MineProfileViewModel::class.java)
    }

    /**
     * The view model is handed back as the lifecycle observer, so it receives this activity's
     * lifecycle events.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun getViewPage(): Int {
        return R.layout.mine_profile
    }

    companion object {

        private const val EXTRA_ACCOUNT_ID = "account_id"

        /**
         * The account id is the only input this screen needs; initPage calls finish when the extra
         * is absent.
         */
        fun open(context: Context, accountId: String) {
            val intent = Intent(context, MineProfileActivity::class.java)
            intent.putExtra(EXTRA_ACCOUNT_ID, accountId)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only when mMineOrange emits, so reading it before that first emission throws.
     */
    private lateinit var mineOrangeDialog: MineOrangeDialog

    /**
     * Order matters here: observers are attached before the first requests at the end of the
     * method, and initVideoView runs last so that startVideo later finds a non-null mVideoView.
     */
    override fun initPage() {
        // Needed for the @Subscribe handlers below; onDestroy unregisters, so each registration
        // has exactly one matching removal.
        EventBus.getDefault().register(this)
        val winMan = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        winMan.defaultDisplay.getRealMetrics(dm)
        // Real metrics include system decorations, so width is the full physical screen width in
        // pixels; it becomes the header height (a square) and the scroll threshold for the status
        // bar and toolbar fade.
        width = dm.widthPixels

        // The view model's nowType is 1 or 2, and subtracting one maps it to pager page 0 (own
        // inspirations) or 1 (liked).
        mViewModel.feedList.observe(this, Observer {
            showFeeds(it, mViewModel.nowType - 1)
        })
        // finish only schedules closing, so without the extra the rest of initPage still runs with
        // whatever targetAccountId the view model already holds.
        intent.getStringExtra(EXTRA_ACCOUNT_ID)?.run {
            mViewModel.targetAccountId = this
        } ?: also {
            finish()
        }

        // Hiding the loading state also ends the pull-to-refresh animation, so the spinner never
        // outlives a request.
        mViewModel.showLoadingFlag.observe(this, {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
                refresh_mine_profile.finishRefresh()
            }

        })

        // The error panel appears only while no profile content has been shown (isShow false);
        // otherwise a failed request leaves the existing content visible.
        mViewModel.failed.observe(this, {
            if (it && !isShow) {
                ll_profile_failed.visibility = View.VISIBLE
            } else {
                ll_profile_failed.visibility = View.GONE
            }
        })

        // A full reload: both cached feed lists are cleared and preview loading is allowed again,
        // so the next results start from an empty list.
        mViewModel.blockData.observe(this, {
            showLoadingDialog()
            mViewModel.requestHomePage()
            mViewModel.requestInspirations(true)
            mViewModel.requestCoins(true)
            mViewModel.likeFeedList.clear()
            mViewModel.myFeedList.clear()
            isCanLoadMore = true
        })
        // Same reload sequence as the blockData observer, triggered from the error panel's retry
        // button.
        tv_profile_reload.clickDelay {
            showLoadingDialog()
            mViewModel.requestHomePage()
            mViewModel.requestInspirations(true)
            mViewModel.requestCoins(true)
            mViewModel.likeFeedList.clear()
            mViewModel.myFeedList.clear()
            isCanLoadMore = true
        }

        // A true value means no more pages, so the footer load-more is switched off.
        mViewModel.mCloseLoadMoreRefresh.observe(this, {
            refresh_mine_profile.setEnableLoadMore(!it)
        })

        // Lets the view model stop or restart the preview-load callback that adapters fire while
        // scrolling.
        mViewModel.mCanPreviewLoad.observe(this, {
            isCanLoadMore = it
        })

        // Any finished load closes the loading dialog and both refresh states at once, whichever
        // one started the request.
        mViewModel.mFinishLoad.observe(this, {
            dismissLoadingDialog()
            refresh_mine_profile.finishLoadMore()
            refresh_mine_profile.finishRefresh()
        })

        // coinNumType 0 shows the count as a whole number, anything else as a float; either way a
        // space is appended, so a value of 3 reads "3 " or "3.0 ".
        mViewModel.coinNum.observe(this, {
            tv_mine_profile_orange_num.text =
                (if (mViewModel.coinNumType == 0) StringBuilder().append(it.toInt()) else StringBuilder().append(
                    it.toFloat()
                )).append(' ')
                    .toString()

        })


        mViewModel.coinList.observe(this, {
            showCoins(it)
        })

        mViewModel.toastString.observe(this, {
            showToast(it)
        })

        mViewModel.mCloseLoadMoreOrange.observe(this, {
            fl_orange_container.visibility = if (it) View.GONE else View.VISIBLE
            img_mine_profile_back_top.visibility = if (it) View.GONE else View.VISIBLE
        })
        // The emitted view is the coin that was just collected. When the last coin is removed a
        // new batch is requested with false, and on someone else's profile the whole container is
        // dimmed to half opacity.
        mViewModel.collectView.observe(
            this,
            {
                fl_orange_container.removeView(it)
                if (fl_orange_container.childCount == 0) {
                    mViewModel.requestCoins(false)
                }
                if (mViewModel.targetAccountId != XiaoZhuoApplication.account.accountId) {
                    fl_orange_container.alpha = 0.5f
                }


            }
        )
        // data.data must be non-null here, since !! throws on null; the loading dialog from the
        // collect request is dismissed first.
        mViewModel.mMineOrange.observe(this, { data ->
            dismissLoadingDialog()
            mineOrangeDialog = MineOrangeDialog.Builder(this).setData(data.data!!).build()
            mineOrangeDialog.show()
        })
        mViewModel.shareDataOrange.observe(this, {
            shareCardOrange(it)
        })
        // Runs after a collect: a result with dialog info shows the collect dialog.
        mViewModel.collectData.observe(this, CollectResultObserver(this))

        iv_mine_profile_inspiration_add.clickDelay {
            startActivity(Intent(this@MineProfileActivity, InspirationReleaseActivity::class.java))
        }
        // On one's own profile only the add button shows; on another user's profile the chat and
        // gift buttons appear in two copies, one in the header and one in the toolbar, and the app
        // bar listener decides which copy is visible.
        if (mViewModel.targetAccountId == XiaoZhuoApplication.account.accountId) {
            iv_mine_profile_inspiration_add.visibility = View.VISIBLE
            iv_mine_profile_chat.visibility = View.GONE
            iv_mine_profile_gift.visibility = View.GONE
            iv_mine_profile_chat_top.visibility = View.GONE
            iv_mine_profile_gift_top.visibility = View.GONE

        } else {
            iv_mine_profile_inspiration_add.visibility = View.GONE
            iv_mine_profile_chat.visibility = View.VISIBLE
            iv_mine_profile_gift.visibility = View.VISIBLE
            iv_mine_profile_chat_top.visibility = View.VISIBLE
            iv_mine_profile_gift_top.visibility = View.VISIBLE
            iv_mine_profile_chat.clickDelay {
                HelloActivity.open(this@MineProfileActivity, mViewModel.targetAccountId)
            }
            iv_mine_profile_gift.clickDelay {
                GiftListDialogActivity.open(this@MineProfileActivity, mViewModel.targetAccountId)
            }
            iv_mine_profile_chat_top.clickDelay {
                HelloActivity.open(this@MineProfileActivity, mViewModel.targetAccountId)
            }
            iv_mine_profile_gift_top.clickDelay {
                GiftListDialogActivity.open(this@MineProfileActivity, mViewModel.targetAccountId)
            }
        }

        mViewModel.homePage.observe(this, MineProfileDataObserver(this))

        // Switching the feed pager changes the view model's list type (page + 1), recolors the two
        // tab labels so the selected one is dark, and re-enables preview loading for the new list.
        vp_mine_profile_ins.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                mViewModel.changeList(position + 1)
                tv_tab_his.setTextColor(
                    resources.getColor(
                        if (position == 0) R.color.common_333333 else R.color.common_999999
                    )
                )
                tv_tab_his_like.setTextColor(
                    resources.getColor(
                        if (position == 0) R.color.common_999999 else R.color.common_333333
                    )
                )
                isCanLoadMore = true

            }

        })
        // Two fixed pages: 0 holds the user's own inspirations, 1 holds liked ones. Each page
        // registers its view in `views`, so showFeeds and the scroll logic can reach each page's
        // RecyclerView by index.
        vp_mine_profile_ins.adapter = InspirationPagerAdapter(this)

        // Pull-to-refresh re-requests everything from the first page but, unlike the reload paths,
        // does not clear the cached lists first.
        refresh_mine_profile.setOnRefreshListener {
            mViewModel.requestHomePage()
            mViewModel.requestInspirations(true)
            mViewModel.requestCoins(true)
            isCanLoadMore = true

        }
        // false asks the view model for the next page instead of a restart.
        refresh_mine_profile.setOnLoadMoreListener {
            mViewModel.requestInspirations(false)
        }

        // verticalOffset is 0 when the app bar is fully expanded and becomes more negative as it
        // collapses, so -verticalOffset is the distance scrolled.
        app_bar_mine_profile.addOnOffsetChangedListener(
            object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // Scrollable distance of the app bar, excluding the pinned tab row and
                    // toolbar; for example a 1400 px bar with a 120 px tab row and a 180 px
                    // toolbar gives 1100.
                    appbarHeight = appBarLayout.height - cl_mine_profile_tab.height -
                            rl_mine_profile_toobla.height


                    // On another user's profile the floating coins and their back button hide
                    // after 50 dp of scrolling; this listener does not show them again when the
                    // bar expands.
                    if (abs(verticalOffset) > DensityUtil.dip2px(this@MineProfileActivity, 50)
                        && XiaoZhuoApplication.account.accountId != mViewModel.targetAccountId
                    ) {
                        fl_orange_container.visibility = View.GONE
                        img_mine_profile_back_top.visibility = View.GONE
                    }

                    // After scrolling more than one screen width, dark status bar icons are
                    // requested on API 23 and above, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists;
                    // older versions and the expanded state keep only the fullscreen layout flag.
                    if (-verticalOffset > width) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            window.decorView.systemUiVisibility =
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        } else {
                            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        }

                    } else {
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }

                    // needScrollToTop is set once the bar is fully collapsed and consumed when it
                    // expands again. Only when page 0 is showing is the list on page 1 scrolled
                    // back to its first item; the inner index always resolves to 1 there.
                    if (verticalOffset > -(appBarLayout.height - cl_mine_profile_tab.height - rl_mine_profile_toobla.height) && needScrollToTop) {
                        needScrollToTop = false
                        if (vp_mine_profile_ins.currentItem == 0) {
                            views[if (vp_mine_profile_ins.currentItem == 0) 1 else 0]
                                ?.findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list)
                                ?.scrollToPosition(0)
                        }

                    }
                    if (verticalOffset <= -(appBarLayout.height - cl_mine_profile_tab.height - rl_mine_profile_toobla.height)) {
                        needScrollToTop = true
                    }
                    // Three bands by scroll distance: exactly 0 (fully expanded, transparent
                    // toolbar, white icons), 1 up to appbarHeight - 1 (fading), and the rest
                    // (solid toolbar, grey icons).
                    if (-verticalOffset <= 0) {
                        rl_mine_profile_toobla.alpha = 0f
                        tv_mine_profile_toobla.alpha = 0f
                        if (mViewModel.targetAccountId != XiaoZhuoApplication.account.accountId) {
                            iv_mine_profile_chat_top.alpha = 1f
                            iv_mine_profile_gift_top.alpha = 1f
                            iv_mine_profile_chat_top.visibility = View.VISIBLE
                            iv_mine_profile_gift_top.visibility = View.VISIBLE
                            iv_mine_profile_chat.visibility = View.GONE
                            iv_mine_profile_gift.visibility = View.GONE
                        }

                        img_mine_profile_edit.setImageBitmap(
                            whiteEditBitmap
                        )
                        img_mine_profile_back.setImageResource(R.mipmap.back_white_icon)
                        img_mine_more.setImageResource(R.drawable.icon_more_white)
                    } else if (-verticalOffset in 1 until appbarHeight) {
                        // First half of the collapse: header chat and gift buttons fade out
                        // linearly. With appbarHeight 1100, half is 550 (integer division), so at
                        // offset -275 alpha is 1 - 275/550 = 0.5. The video resumes unless the
                        // user paused it.
                        if (-verticalOffset in 1 until (appbarHeight / 2)) {
                            if (!mAlreadyPause)
                                mVideoView?.resume()
                            if (mViewModel.targetAccountId != XiaoZhuoApplication.account.accountId) {
                                iv_mine_profile_chat_top.visibility = View.VISIBLE
                                iv_mine_profile_gift_top.visibility = View.VISIBLE
                                iv_mine_profile_chat.visibility = View.GONE
                                iv_mine_profile_gift.visibility = View.GONE
                                iv_mine_profile_chat_top.alpha =
                                    1 - (-verticalOffset.toFloat()) / (appbarHeight / 2)
                                iv_mine_profile_gift_top.alpha =
                                    1 - (-verticalOffset.toFloat()) / (appbarHeight / 2)
                            }
                        } else if (-verticalOffset in (appbarHeight / 2) until appbarHeight) {
                            if (mViewModel.targetAccountId != XiaoZhuoApplication.account.accountId) {
                                iv_mine_profile_chat.visibility = View.VISIBLE
                                iv_mine_profile_gift.visibility = View.VISIBLE
                                iv_mine_profile_chat_top.visibility = View.GONE
                                iv_mine_profile_gift_top.visibility = View.GONE
                                iv_mine_profile_chat.alpha =
                                    -(verticalOffset.toFloat() + appbarHeight / 2) / (appbarHeight / 2)
                                iv_mine_profile_gift.alpha =
                                    -(verticalOffset.toFloat() + appbarHeight / 2) / (appbarHeight / 2)
                            }
                            mVideoView?.pause()
                        }
                        // Toolbar opacity follows distance over screen width, so with width 1080 a
                        // 540 px scroll gives 0.5.
                        val alpha = -verticalOffset / width.toFloat()
                        rl_mine_profile_toobla.alpha = alpha
                        tv_mine_profile_toobla.alpha = alpha
                        img_mine_profile_edit.setImageBitmap(
                            grayEditBitmap
                        )
                        img_mine_profile_back.setImageResource(R.drawable.icon_back_small)
                        img_mine_more.setImageResource(R.drawable.icon_more_grey)
                    } else {
                        rl_mine_profile_toobla.alpha = 1f
                        tv_mine_profile_toobla.alpha = 1f
                        if (mViewModel.targetAccountId != XiaoZhuoApplication.account.accountId) {
                            iv_mine_profile_chat.alpha = 1f
                            iv_mine_profile_gift.alpha = 1f
                        }
                        img_mine_profile_edit.setImageBitmap(
                            grayEditBitmap
                        )
                        img_mine_profile_back.setImageResource(R.drawable.icon_back_small)
                        img_mine_more.setImageResource(R.drawable.icon_more_grey)
                    }
                    // On one's own profile, scrolling up (offset decreasing) slides the add button
                    // out and scrolling down slides it back in. The early returns keep the
                    // animation from replaying, but they also skip the lastOffset update below.
                    if (verticalOffset < lastOffset
                        && mViewModel.targetAccountId == XiaoZhuoApplication.account.accountId
                    ) {
                        if (iv_mine_profile_inspiration_add.visibility == View.GONE) return
                        iv_mine_profile_inspiration_add.visibility = View.GONE
                        iv_mine_profile_inspiration_add.startAnimation(
                            AnimationUtils.loadAnimation(
                                this@MineProfileActivity, R.anim.translate_out_200
                            )
                        )
                    } else if (verticalOffset > lastOffset
                        && mViewModel.targetAccountId == XiaoZhuoApplication.account.accountId
                    ) {
                        if (iv_mine_profile_inspiration_add.visibility == View.VISIBLE) return
                        iv_mine_profile_inspiration_add.visibility = View.VISIBLE
                        iv_mine_profile_inspiration_add.startAnimation(
                            AnimationUtils.loadAnimation(
                                this@MineProfileActivity, R.anim.translate_in_200
                            )
                        )
                    }
                    // Stored so the next callback can tell the scroll direction.
                    lastOffset = verticalOffset
                }
            })

        img_mine_profile_back.clickDelay {
            finish()
        }

        img_mine_profile_edit.clickDelay {
            ProfileActivity.open(this@MineProfileActivity, 0)
        }

        // The header carousel's dots are rebuilt on each page change; the !! means photograph must
        // already be set, which holds once setHeadView has populated the pages.
        vp_mine_profile.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                for (index in mHeadData?.photograph!!.indices) {
                    if (index == position) {
                        imageItemArrayList[index].setImageResource(R.drawable.ic_item_process_selected_white)
                    } else {
                        imageItemArrayList[index].setImageResource(R.drawable.ic_item_process_unselected)
                    }
                }


                // Coming back to the page whose video was last started resumes it, but only if the
                // user had not paused it.
                if (mCurPos == position && !mAlreadyPause) {
                    // 2 为视频
                    if (mHeadData?.photograph?.get(position)?.type == 2) {
                        mVideoView?.resume()
                    }

                }
                // Leaving for a non-video page pauses playback, first recording a user pause so
                // that later resume paths respect it.
                if (mCurPos != position) {
                    if (mHeadData?.photograph?.get(position)?.type != 2) {
                        if (mVideoView?.currentPlayState == VideoView.STATE_PAUSED) mAlreadyPause =
                            true
                        mVideoView?.pause()
                    }
                }
            }

        })

        // Initial load; the loading dialog stays up until a finish or showInfo dismisses it.
        mViewModel.requestCoins(true)
        showLoadingDialog()
        mViewModel.requestHomePage()
        initVideoView()
    }

    /**
     * Built once in initVideoView and shared by every header page that hosts the video.
     */
    lateinit var mController: StandardVideoController
    lateinit var mCompleteView: CompleteView
    lateinit var mErrorView: ErrorView
    lateinit var mTitleView: TitleView

    /**
     * One indicator dot per header item, indexed like the carousel pages; setHeadView clears and
     * refills it.
     */
    private val imageItemArrayList = ArrayList<ImageView>()
    /**
     * A single player instance that startVideo moves between header pages.
     */
    var mVideoView: VideoView<AbstractPlayer>? = null
    private var width = 0
    /**
     * Header data read by both pagers and the page-change logic; header pages index into its
     * photograph list.
     */
    internal var mHeadData: MineProfileData? = null
    /**
     * The app bar listener swaps between these two edit icons, white while expanded and grey once
     * scrolling starts.
     */
    internal var whiteEditBitmap: Bitmap? = null
    internal var grayEditBitmap: Bitmap? = null
    /**
     * An IDLE state detaches the player from its current parent, and PLAYING clears the user-pause
     * flag, since playback means the user wants it running. Looping keeps a short clip replaying
     * while the header is visible.
     */
    protected fun initVideoView() {
        mVideoView = VideoView(this@MineProfileActivity)
        mVideoView!!.setOnStateChangeListener(object : VideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    VideoView.STATE_IDLE -> MyDKVideoView.removeViewFormParent(mVideoView)
                    VideoView.STATE_PLAYING -> mAlreadyPause = false
                }
            }


        })
        mController = StandardVideoController(this)
        mErrorView = ErrorView(this)
        mController.setShowPlayBtn(true)
        mController.addControlComponent(mErrorView)
        mCompleteView = CompleteView(this)
        mController.addControlComponent(mCompleteView)
        mTitleView = TitleView(this)
        mController.addControlComponent(mTitleView)
        mController.addControlComponent(GestureView(this))

        mVideoView!!.setVideoController(mController)
        mVideoView!!.setLooping(true)
    }

    /**
     * Header page index whose video was started most recently; onPageSelected compares against it
     * to decide between resume and pause.
     */
    var mCurPos: Int = 0

    /**
     * Restarts the shared player for one header item. The previous playback is released, the URL
     * goes through the application's proxy, and the current page's PrepareView joins the
     * controller. The player is moved into that page's container at index 0 and registered under
     * TAG_MINE. currentView comes from setPrimaryItem, so this must run after the pager has shown
     * a page.
     */
    internal fun startVideo(videoInfo: ImageBean, position: Int) {
        if (mVideoView == null) return
        mVideoView!!.release()
        val proxyUrl: String =
            XiaoZhuoApplication.getProxy(this).getProxyUrl(videoInfo.video_mp4_path)
        mVideoView!!.setUrl(proxyUrl)
        mController.addControlComponent(
            (vp_mine_profile.adapter as UltraPagerAdapter).currentView!!
                .findViewById<PrepareView>(R.id.prepare_view_mine_profile), true
        )
        MyDKVideoView.removeViewFormParent(mVideoView)
        (vp_mine_profile.adapter as UltraPagerAdapter).currentView!!.findViewById<FrameLayout>(
            R.id.fl_mine_profile_player_container
        )
            .addView(mVideoView, 0)
        VideoViewManager.instance().add(mVideoView, MyDKVideoView.TAG_MINE)
        mVideoView!!.start()
        mCurPos = position
    }

    /**
     * Resumes only when the user had not paused the video before the activity went to the
     * background.
     */
    override fun onResume() {
        super.onResume()
        if (!mAlreadyPause) {
            mVideoView?.resume()
        }
    }

    /**
     * A video already paused here was paused by the user, so the flag is set before the
     * system-driven pause to stop onResume from restarting it.
     */
    override fun onPause() {
        super.onPause()
        if (mVideoView?.currentPlayState == VideoView.STATE_PAUSED) {
            mAlreadyPause = true
        }
        mVideoView?.pause()
    }

    /**
     * True when the user, not the app, paused the video; cleared as soon as playback reaches
     * PLAYING.
     */
    var mAlreadyPause: Boolean = false

    /**
     * The player gets the back press first and consumes it when it handles one, for example
     * leaving fullscreen; otherwise the activity closes normally.
     */
    override fun onBackPressed() {
        if (mVideoView == null || !mVideoView!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * Copies the server share fields into a card-style ShareModel tagged "orange" and opens the
     * card share view with alreadyFlagOrange as its flag.
     */
    private fun shareCardOrange(shareData: ShareData) {
        val shareModel = ShareModel()
        shareModel.shareUrl = shareData.share_url
        shareModel.shareTitle = shareData.share_title
        shareModel.shareDesc = shareData.share_desc
        shareModel.shareImage = shareData.share_icon
        shareModel.shareUrlForMiniProgram = shareData.share_url_mini_program
        shareModel.viewTitle = shareData.top_title



        shareModel.isCard = true
        shareModel.shareImageCard = shareData.share_image_url
        shareModel.shareCardOrange = shareData.share_card_orange
        shareModel.shareType = "orange"

        ActivityShareCardView.open(this, shareModel, alreadyFlagOrange, "orange_card")
    }

    private var needScrollToTop = true
    private val alreadyFlagOrange = 4
    /**
     * Replaces all floating coins with a new set at random positions. x is limited to screen width
     * minus 70 dp and y to screen height minus 80 dp, so a 1080 px wide screen at density 3 gives
     * x in 0 to 869. The generator is seeded with the current time, so layouts differ between
     * calls.
     */
    private fun showCoins(coins: List<CoinData>) {
        fl_orange_container.visibility = View.VISIBLE
        img_mine_profile_back_top.visibility = View.VISIBLE
        fl_orange_container.removeAllViews()
        val random = Random(System.currentTimeMillis())
        coins.forEach { coin ->

            val view = LayoutInflater.from(this).inflate(
                R.layout.orange_item,
                fl_orange_container,
                false
            )
            AnimUtils.floatAnim(view, random.nextBoolean())
            fl_orange_container.addView(view)
            val randomX = random.nextInt(getScreenWidth() - DensityUtil.dip2px(this, 70))
            val randomY = random.nextInt(getScreenHeight() - DensityUtil.dip2px(this, 80))
            ImageUtil.showImageView(
                this,
                view.iv_orange_main,
                coin.coin_image.image_url,
                R.mipmap.icon_orange
            )
            // Each coin's image size comes from the server in dp and is converted to pixels for
            // this device.
            view.iv_orange_main.layoutParams.width = DensityUtil.dip2px(this, coin.coin_image.image_width)
            view.iv_orange_main.layoutParams.height = DensityUtil.dip2px(this, coin.coin_image.image_height)
            // The coin view itself goes to the view model, so the collectView observer can remove
            // exactly this view afterwards.
            view.iv_orange_main.clickDelay {
                mViewModel.collectCoin(coin.coin_id, view)
            }

            (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = randomY
                marginStart = randomX
            }
        }
    }

    private var lastOffset = 0

    private var mAdapterHis: InspirationFeedAdapter? = null
    private var mAdapterHisLike: InspirationFeedAdapter? = null
    /**
     * Root views of the two feed pages, filled by the pager adapter at index 0 and 1; a slot stays
     * null until its page is instantiated.
     */
    internal val views = arrayOfNulls<View>(2)
    /**
     * Gate for the adapters' preview-load callback; reset to true on refresh and page change, and
     * set by mCanPreviewLoad.
     */
    private var isCanLoadMore: Boolean = true
    /**
     * Shows a feed list on page position (0 own, 1 liked). The first call for a page creates its
     * adapter, wires likes and preview loading, and attaches it to that page's RecyclerView; later
     * calls only replace the data. Feed types 1 and 2 get two text lines when the description is
     * wider than 147 dp (441 px at density 3) in the model TextView's paint, or contains a
     * newline.
     */
    private fun showFeeds(
        feeds: List<InspirationFeedItem>,
        position: Int
    ) {
        Log.d("MINEPROFILE", "show feeds")
        var adapter = if (position == 0) mAdapterHis else mAdapterHisLike
        // 根据描述宽度和换行决定显示一行还是两行
        val feedtxtPaint = tv_mine_profile_feed_model_1.paint
        feeds.forEach { inspirationFeedItem ->
            if (inspirationFeedItem.feed_type == 1 || inspirationFeedItem.feed_type == 2) {
                if (Layout.getDesiredWidth(
                        inspirationFeedItem.description,
                        feedtxtPaint
                    ) > DensityUtil.dip2px(this, 147)
                    || inspirationFeedItem.description.contains("\n")
                ) {
                    inspirationFeedItem.textLine = 2
                } else {
                    inspirationFeedItem.textLine = 1
                }
            }
        }
        adapter?.run {
            setData(feeds)
            notifyDataSetChanged()
        }
            ?: run {
                adapter = InspirationFeedAdapter(this@MineProfileActivity)
                if (position == 0) {
                    mAdapterHis = adapter
                } else {
                    mAdapterHisLike = adapter
                }

                adapter?.setData(feeds)
                adapter?.likeFunc = { id, op, type ->
                    mViewModel.handleLike(id, op, type)
                }
                // Before the next page is requested, the footer load-more is switched off so the
                // two load paths do not fire together.
                adapter?.setPreviewLoadFunc {
                    if (isCanLoadMore) {
                        refresh_mine_profile.setEnableLoadMore(false)
                        mViewModel.requestInspirations(false)
                    }
                }
                views[position]?.findViewById<RecyclerView>(R.id.rv_item_inspiration_feed_list)?.adapter = adapter
            }
        // The empty-state text differs per page and is shown only when the list is empty.
        views[position]?.findViewById<TextView>(R.id.tv_item_inspiration_feed_list_default)?.text =
            if (position == 0) mViewModel.defaultMine else mViewModel.defaultLike
        views[position]?.findViewById<TextView>(R.id.tv_item_inspiration_feed_list_default)?.visibility =
            if (feeds.isNotEmpty()) View.GONE else View.VISIBLE
    }

    private var appbarHeight = 0
    internal var isShow = false
    /**
     * Makes the header square (height = screen width) and rebuilds one dot per photograph with 5
     * dp spacing except after the last; dots show only for more than one item. photograph must be
     * non-null, since !! throws otherwise, and a fresh UltraPagerAdapter reads its count from
     * mHeadData.
     */
    internal fun setHeadView() {
        val layoutParam = rl_mine_profile.layoutParams
        layoutParam.height = width
        rl_mine_profile.layoutParams = layoutParam
        val photograph = mHeadData?.photograph
        ll_mine_profile_head_select.removeAllViews()
        imageItemArrayList.clear()
        if (photograph!!.size > 1) {
            ll_mine_profile_head_select.visibility = View.VISIBLE
        } else ll_mine_profile_head_select.visibility = View.GONE
        for (i in photograph.indices) {
            val imageItem = ImageView(this)
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            if (i != photograph.size - 1)
                imageItem.setPadding(0, 0, DensityUtil.dip2px(this, 5), 0)
            imageItem.layoutParams = layoutParams
            if (i == 0) {
                imageItem.setImageResource(R.drawable.ic_item_process_selected_white)
            } else {
                imageItem.setImageResource(R.drawable.ic_item_process_unselected)
            }
            imageItemArrayList.add(imageItem)
            ll_mine_profile_head_select.addView(imageItem)
            vp_mine_profile.adapter = UltraPagerAdapter()
        }

    }

    /**
     * Fills the profile section from one MineProfileData and stores it in mMineProfileData for
     * later event handlers. The nickname is set twice: first as plain text, then rebuilt with icon
     * spans.
     */
    internal fun showInfo(mineProfileData: MineProfileData) {
        mMineProfileData = mineProfileData
        ImageUtil.showCircleImage(
            this,
            iv_mine_profile_avatar,
            mineProfileData.avatar
        )
        iv_mine_profile_avatar.setOnClickListener { }
        tv_mine_profile_name.setText(mineProfileData.nick_name, TextView.BufferType.SPANNABLE)
        tv_mine_profile_des.text = mineProfileData.introduction
        val list = arrayListOf<String>()
        tag_flow_layout_mine_profile.visibility =
            if (mineProfileData.tag_list.isEmpty()) View.GONE else View.VISIBLE
        mineProfileData.tag_list.forEach {
            list.add(it.tag_name)
        }
        // Tapping a tag opens the user list for that tag's id and name, using the position in
        // tag_list, which matches the order of the strings passed to initTag.
        tag_flow_layout_mine_profile.setOnTagClickListener(object :
            TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                UserListActivity.open(
                    this@MineProfileActivity,
                    mineProfileData.tag_list[position].tag_id.toString(),
                    mineProfileData.tag_list[position].tag_name
                )
                return true
            }
        })

        initTag(
            tag_flow_layout_mine_profile,
            list,
            R.layout.mine_profile_tag_item,
            R.id.tv_mine_profile_tag
        ) { _, _ ->
        }

        fl_orange_num_click.clickDelay {
            SchemeUtil.openWebViewOrScheme(this@MineProfileActivity, mineProfileData.energy_url)
        }

        // 昵称后每个图标占一个 "*" 占位符
        val builderV = StringBuilder()
        val ambassadorList = arrayListOf<AmbassadorInfo>()

        if (!mineProfileData.vip_icon.isNullOrEmpty()) {
            builderV.append("*")
        }
        if (!mineProfileData.icon_list.isNullOrEmpty()) {
            // LinkMovementMethod is what delivers taps to the ClickableSpans added below.
            tv_mine_profile_name.movementMethod =
                LinkMovementMethod.getInstance()
            ambassadorList.addAll(mineProfileData.icon_list)
            ambassadorList.forEach { _ ->
                builderV.append("*")
            }
        }
        // Example: nickname "Ann" with a VIP icon and two other icons gives "Ann***"; the VIP
        // image covers index 3..4 and the icons cover 4..5 and 5..6.
        val spb = SpannableStringBuilder(mineProfileData.nick_name + builderV)
        if (!mineProfileData.vip_icon.isNullOrEmpty()) {
            ImageUtil.showImageView(
                this,
                iv_mine_profile_vip,
                mineProfileData.vip_icon
            )
            spb.setSpan(
                UrlImageSpan(
                    this,
                    mineProfileData.vip_icon,
                    tv_mine_profile_name,
                    DensityUtil.dip2px375(this, 16)
                ),
                mineProfileData.nick_name.length,
                mineProfileData.nick_name.length + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        if (!mineProfileData.icon_list.isNullOrEmpty()) {

            for (i in 0 until ambassadorList.size) {
                // Shifts each icon one slot right when the VIP placeholder occupies the first
                // star.
                val j = if (mineProfileData.vip_icon.isNullOrEmpty()) 0 else 1
                val icon = ambassadorList[i]
                spb.setSpan(
                    UrlImageSpan(
                        this,
                        icon.image_info.image_url,
                        tv_mine_profile_name,
                        DensityUtil.dip2px375(this, icon.image_info.image_width)
                    ),
                    mineProfileData.nick_name.length + i + j,
                    mineProfileData.nick_name.length + i + 1 + j,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Throttles taps to one per 500 ms per icon; icon.url must be non-null, since !!
                // throws when a tapped icon has no URL.
                spb.setSpan(object : ClickableSpan() {
                    private var lastClickTime: Long = 0
                    private val SPACE_TIME = 500L
                    override fun onClick(widget: View) {
                        if (System.currentTimeMillis() - lastClickTime > SPACE_TIME) {
                            lastClickTime = System.currentTimeMillis()
                            SchemeUtil.openWebViewOrScheme(this@MineProfileActivity, icon.url!!)
                        }
                    }
                },
                    mineProfileData.nick_name.length + i + j,
                    mineProfileData.nick_name.length + i + 1 + j,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

                )
            }
        }


        tv_mine_profile_name.setText(spb, TextView.BufferType.SPANNABLE)

        // Tab labels are the title followed by a space and the count from the server.
        tv_tab_his.text = mineProfileData.inspiration_title + " " + mineProfileData.inspiration_num
        tv_tab_his_like.text =
            mineProfileData.like_inspiration_title + " " + mineProfileData.like_inspiration_num
        tv_tab_his.clickDelay {
            vp_mine_profile_ins.setCurrentItem(0, true)
        }
        tv_tab_his_like.clickDelay {
            vp_mine_profile_ins.setCurrentItem(1, true)
        }


        // Colors follow nowType, so a rebuilt profile keeps the selected tab highlighted.
        tv_tab_his.setTextColor(resources.getColor(if (mViewModel.nowType == 1) R.color.common_333333 else R.color.common_999999))
        tv_tab_his_like.setTextColor(resources.getColor(if (mViewModel.nowType == 1) R.color.common_999999 else R.color.common_333333))


        // is_me 1 hides the follow and more buttons; any other value hides edit and shows the
        // follow state.
        if (mineProfileData.is_me == 1) {
            tv_mine_profile_follow.visibility = View.GONE
            img_mine_more.visibility = View.GONE
        } else {
            img_mine_profile_edit.visibility = View.GONE
            updateFollow(mineProfileData.follow_status)
        }
        // The toast handler is attached only if coins are already on screen when showInfo runs.
        if (mineProfileData.is_pick_orange == 1 && fl_orange_container.childCount != 0) {
            fl_orange_container.clickDelay {
                showToast(mineProfileData.pick_orange_text)
            }
        }


        // The whole energy/coin-count section shows only when the server supplies an icon URL.
        if (!TextUtils.isEmpty(mineProfileData.energy_icon_url)) {
            ll_orange_num.visibility = View.VISIBLE
            fl_orange_num_click.visibility = View.VISIBLE
            iv_mine_profile_orange.visibility = View.VISIBLE
            ImageUtil.showImageView(
                this,
                iv_mine_profile_orange,
                mineProfileData.energy_icon_url,
                R.mipmap.icon_orange
            )
        } else {
            ll_orange_num.visibility = View.GONE
            fl_orange_num_click.visibility = View.GONE
            iv_mine_profile_orange.visibility = View.GONE
        }
        img_mine_profile_back_top.clickDelay { finish() }
        img_mine_more.clickDelay {
            showReportDialog(mineProfileData)
        }

        dismissLoadingDialog()
    }

    /**
     * Opens a fullscreen bottom sheet whose block/unblock label depends on
     * report_blacklist_status; ReportDialogViewListener fills the sheet's layout.
     */
    private fun showReportDialog(mineProfileData: MineProfileData) {
        var pullBlackName = "拉黑"
        if (mineProfileData.report_blacklist_status == 0) {
            pullBlackName = "拉黑"
        } else {
            //0 未拉黑 1 拉黑
            pullBlackName = "取消拉黑"
        }

        val bottomDialog = BottomDialog.create(supportFragmentManager)
        bottomDialog.setViewListener(ReportDialogViewListener(this, bottomDialog, mineProfileData, pullBlackName))
        bottomDialog.setLayoutRes(R.layout.bottom_dialog_common)
        bottomDialog.setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        bottomDialog.show()
    }


    /**
     * Status "1" shows the follow button and sends "1" on tap; "2" and "3" show the followed and
     * mutual states, and both send "2". Any other value leaves the button as it was.
     */
    private fun updateFollow(followStatus: String) {
        when (followStatus) {
            "1" -> {
                tv_mine_profile_follow.text = this@MineProfileActivity.getString(R.string.follow)
                tv_mine_profile_follow.setTextColor(
                    resources.getColor(
                        R.color.white
                    )
                )
                tv_mine_profile_follow.background =
                    resources.getDrawable(R.drawable.btn_main_color_r_4)
                tv_mine_profile_follow.clickDelay {
                    mViewModel.handleFollow("1", mViewModel.targetAccountId)
                }

            }
            "2" -> {
                tv_mine_profile_follow.text = this@MineProfileActivity.getString(R.string.followed)

                tv_mine_profile_follow.background =
                    resources.getDrawable(R.drawable.profile_interest_tag)
                tv_mine_profile_follow.setTextColor(
                    resources.getColor(
                        R.color.main_color
                    )
                )
                tv_mine_profile_follow.clickDelay {
                    mViewModel.handleFollow("2", mViewModel.targetAccountId)


                }

            }
            "3" -> {
                tv_mine_profile_follow.text =
                    this@MineProfileActivity.getString(R.string.each_follow)

                tv_mine_profile_follow.background =
                    resources.getDrawable(R.drawable.profile_interest_tag)
                tv_mine_profile_follow.setTextColor(
                    resources.getColor(
                        R.color.main_color
                    )
                )
                tv_mine_profile_follow.clickDelay {
                    mViewModel.handleFollow("2", mViewModel.targetAccountId)


                }
            }
        }

    }

    /**
     * Installs a TagAdapter that inflates layoutId for each string and puts the string into the
     * TextView with id textId; selection callbacks do nothing.
     */
    private fun initTag(
        tagFlowLayout: TagFlowLayout,
        datas: List<String>,
        layoutId: Int,
        textId: Int,
        func: (View, Int) -> Unit
    ) {
        tagFlowLayout.adapter = object : TagAdapter<String>(datas) {
            override fun getView(parent: FlowLayout?, position: Int, t: String): View {
                val view = LayoutInflater.from(this@MineProfileActivity)
                    .inflate(layoutId, parent, false)
                val tv = view.findViewById<TextView>(textId)
                tv.text = t
                return view
            }

            override fun onSelected(position: Int, view: View) {
            }

            override fun unSelected(position: Int, view: View) {
            }

        }
    }

    /**
     * Adapter for the header carousel, one page per photograph item. currentView tracks the
     * primary page, which startVideo uses to find the prepare view and player container.
     */
    inner class UltraPagerAdapter : PagerAdapter() {

        var currentView: View? = null
        val activity: MineProfileActivity get() = this@MineProfileActivity

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            currentView = `object` as View
        }

        override fun getCount(): Int {
            // Zero pages until header data with a photograph list exists.
            return if (mHeadData?.photograph == null) 0 else mHeadData?.photograph!!.size
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 === arg1
        }


        /**
         * Pages whose type is not 1 show the video's first frame and start the shared player on
         * tap; type 1 pages load the image with Glide.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val view =
                LayoutInflater.from(this@MineProfileActivity)
                    .inflate(R.layout.layout_mine_insbanner_item, null)
            val imageView: ImageView = view.findViewById(R.id.banner_image)
            val mPrepareView: PrepareView = view.findViewById(R.id.prepare_view_mine_profile)
            val mContainer = view.findViewById(R.id.fl_mine_profile_player_container) as FrameLayout
            // 1 为图片，其余按视频处理
            if (mHeadData?.photograph?.get(position)?.type != 1) {
                val thumb = mPrepareView.findViewById<ImageView>(R.id.thumb)
                ImageUtil.showImageView(
                    this@MineProfileActivity,
                    thumb,
                    mHeadData?.photograph?.get(position)?.video_first_frame
                )
                mContainer.visibility = View.VISIBLE
                imageView.visibility = View.GONE
                mContainer.clickDelay {
                    startVideo(mHeadData!!.photograph!![position], position)
                }
            } else {
                Glide.with(this@MineProfileActivity).load(
                    mHeadData?.photograph?.get(position)?.image_url
                ).into(imageView)
                imageView.visibility = View.VISIBLE
                mContainer.visibility = View.GONE
                // Tapping an image opens it in the image viewer.
                imageView.clickDelay(PhotoClickListener(this, position))
            }

            container.addView(view)
            return view
        }

        /**
         * Removing the page view mirrors the addView in instantiateItem.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Applies a like change from elsewhere to the cached feed list. Status "1" adds one like and
     * anything else removes one. Each page is then notified at the item's index in its own list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeChanged(niceChangeEvent: NiceChangeEvent) {
        if (niceChangeEvent.type == "xz_feed") {
            mViewModel.feedList.value?.firstOrNull { it.id == niceChangeEvent.id }?.apply {
                like_status = niceChangeEvent.status.toInt()
                if (niceChangeEvent.status == "1") {
                    like_num += 1
                } else {
                    like_num -= 1
                }
            }
            // Stops at the first page not yet created or without an adapter, so page 1 is skipped
            // whenever page 0 is missing.
            for (index in views.indices) {
                if (views[index] == null) break
                val position =
                    (if (index == 0) mViewModel.myFeedList else mViewModel.likeFeedList).indexOfFirst { it.id == niceChangeEvent.id }
                if (position == -1) continue
                if (index == 0) {
                    mAdapterHis?.notifyItemChanged(position) ?: break
                } else {
                    mAdapterHisLike?.notifyItemChanged(position) ?: break
                }
            }

            dismissLoadingDialog()
        }
    }

    /**
     * Applies follow changes made elsewhere, but only for the profile being shown and only when a
     * status is given.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowChanged(followChangeEvent: FollowChangeEvent) {
        if (followChangeEvent.status != null && followChangeEvent.accountId == mViewModel.targetAccountId) {
            updateFollow(followChangeEvent.status)
        }
    }

    /**
     * Removes the deleted inspiration from both cached lists and decrements the stored tab counts.
     * It then does the same full reload as the retry button, which clears both lists again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteInsSuccess(deleteInsSuccessEvent: DeleteInsSuccessEvent) {
        var position1 = -1
        var position2 = -1
        mViewModel.myFeedList.apply {
            position1 = indexOfFirst { it.id == deleteInsSuccessEvent.insId }
        }
        mViewModel.likeFeedList.apply {
            position2 = indexOfFirst { it.id == deleteInsSuccessEvent.insId }
        }

        if (position1 != -1) {
            mViewModel.myFeedList.removeAt(position1)
            // The pre-decrement changes the count in mMineProfileData itself, so a later deletion
            // continues from the lowered number.
            mMineProfileData?.run {
                tv_tab_his.text =
                    "$inspiration_title  ${--inspiration_num}"
            }
        }

        if (position2 != -1) {
            mViewModel.likeFeedList.removeAt(position2)
            mMineProfileData?.run {
                tv_tab_his_like.text =
                    "$like_inspiration_title  ${--like_inspiration_num}"
            }
        }
        mAdapterHis?.notifyDataSetChanged()
        mAdapterHisLike?.notifyDataSetChanged()
        showLoadingDialog()
        mViewModel.requestHomePage()
        mViewModel.requestInspirations(true)
        mViewModel.requestCoins(true)
        mViewModel.likeFeedList.clear()
        mViewModel.myFeedList.clear()
        isCanLoadMore = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNeedRefresh(needRefresh: NeedRefresh) {
        if (needRefresh.function == "") {
            isCanLoadMore = true
            mViewModel.requestInspirations(true)
            mViewModel.requestHomePage()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileSet(setProfileEvent: SetProfileEvent) {
        mViewModel.requestHomePage()
    }

    /**
     * Releases the player and its manager entry and unregisters from EventBus, matching the
     * register call in initPage.
     */
    override fun onDestroy() {
        super.onDestroy()
        mVideoView?.release()
        VideoViewManager.instance().remove(MyDKVideoView.TAG_MINE)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Last profile passed to showInfo; the delete handler uses it to update tab counts.
     */
    private var mMineProfileData: MineProfileData? = null

}
