/*
 * Search screen that sends every edit of the query field to SearchViewModel as a first-page
 * request and renders the LiveData results through SearchAdapter in a refreshable list. Adapter
 * callbacks record the touched row in pos and the card inside it in ppos, and the observers,
 * EventBus handlers and popup code later read those indices to patch the data list and the visible
 * views for follow, comment and hi-five changes. A single VideoView is moved into whichever card
 * container the scroll scan or a tap selects, and lastOutIndex/lastInsideIndex record that card.
 * New queries, refreshes and login events reset both indices to -1. EventBus registration happens
 * in initPage and is undone in onDestroy.
 */
package com.quanedex.xiaozhuo.ui.search

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.fans.FollowStatusEvent
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogActivity
import com.quanedex.xiaozhuo.ui.homevideo.HiFiveUserAdapter
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveUserBean
import com.quanedex.xiaozhuo.ui.inspiration.DeleteCommentEvent
import com.quanedex.xiaozhuo.ui.inspiration.comment.CommentActivity
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareCardView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel
import com.quanedex.xiaozhuo.utils.widget.video.MyDKVideoView
import com.quanedex.xiaozhuo.utils.widget.video.controller.CompleteView
import com.quanedex.xiaozhuo.utils.widget.video.controller.ErrorView
import com.quanedex.xiaozhuo.utils.widget.video.controller.PrepareView
import com.quanedex.xiaozhuo.utils.widget.video.controller.StandardVideoController
import com.quanedex.xiaozhuo.utils.widget.video.controller.TitleView

import kotlinx.android.synthetic.main.search_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchActivity : BaseActivity() {
    /**
     * mViewModel is lateinit and only assigned in initPage, so this getter throws if it is called
     * before initPage has run.
     */
    override fun getLifecycleObserver(): LifecycleObserver = mViewModel

    private lateinit var mViewModel: SearchViewModel

    /**
     * Same list object that the searchData observer passes to setAdapter; the text watcher clears
     * it in place, and pos indexes into it.
     */
    private var data: MutableList<Search>? = null

    private var searchAdapter: SearchAdapter? = null


    /**
     * 软键盘是否已经弹出过
     */
    private var b = false
    /**
     * The soft keyboard request runs only on the first resume, since b is set to true right after;
     * it is posted 100 ms later instead of being made at once, after focus has been requested on
     * the field.
     */
    override fun onResume() {
        super.onResume()
        if (!b) {
            et_search.requestFocus()
            et_search.postDelayed({
                val inputManager: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(et_search, 0x2)
            }, 100)
            b = true
        }
        // mAlreadyPause is set in onPause when the play state was 4 and cleared when playback
        // reaches STATE_PLAYING, so a video that was in that state on pause is not resumed here.
        if (!mAlreadyPause) {
            mVideoView?.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // The state is checked before pause() is called, because after the call the current state
        // no longer tells what it was before.
        if (mVideoView?.currentPlayState == 4) {
            mAlreadyPause = true
        }
        mVideoView?.pause()

    }

    override fun getViewPage(): Int = R.layout.search_activity

    override fun initPage() {
        // The "search" extra becomes only the hint; no request is made until the text changes.
        val search = intent.getStringExtra("search")
        et_search.hint = search
        hideSoftInputOutsideEditText()
        EventBus.getDefault().register(this)
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(SearchViewModel::class.java)

        // Load more stays off for this query once the view model signals the end; the text watcher
        // turns it back on for the next query.
        mViewModel.mCloseLoadMore.observe(this, Observer {
            search_swiperefresh.setEnableLoadMore(false)
            search_swiperefresh.finishLoadMore()

        })
        // The empty-result message shows only for a non-empty query, so clearing the field hides
        // the loader without showing it.
        mViewModel.mDataNull.observe(this, Observer {
            rl_search_loading.visibility = View.GONE
            if (!TextUtils.isEmpty(et_search.text.toString())) {
                tv_search_null.visibility = View.VISIBLE
            } else {
                tv_search_null.visibility = View.GONE
            }
        })

        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })

        mViewModel.searchData.observe(this, Observer {
            data = it as MutableList<Search>
            // The keyboard is hidden only when the first result row has a non-empty
            // recommend_list; other results leave it open.
            if (data!!.size > 0) {
                if (data!![0].recommend_list != null) {
                    if (data!![0].recommend_list!!.isNotEmpty()) {
                        val inputManager: InputMethodManager =
                                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager.hideSoftInputFromWindow(et_search.windowToken, 0)
                    }
                }
            }
            rl_search_loading.visibility = View.GONE
            setAdapter(it)
            tv_search_null.visibility = View.GONE

        })

        // pos was set by the adapter's follow callback before requestFollow. If the row is off
        // screen, findViewByPosition returns null and only the data is changed; the adapter then
        // shows the stored status when the row is bound.
        mViewModel.followData.observe(this, Observer {
            if (data != null) {
                data!![pos]?.follow_status = it?.data?.follow_status.toString()
            }
            val view = rv_search.layoutManager?.findViewByPosition(pos)
            val tvFollow: TextView? = view?.findViewById<TextView>(R.id.tv_search_follow)
            // Status "1" shows the plain follow button, "2" the followed style and "3" the
            // mutual-follow style; any other value leaves the button as it was.
            when (it.data?.follow_status.toString()) {
                "1" -> {
                    tvFollow?.text = "关注"
                    tvFollow?.background =
                            resources.getDrawable(R.drawable.btn_main_color_r_4)
                    tvFollow?.setTextColor(resources.getColor(R.color.white))
                }
                "2" -> {
                    tvFollow?.text = "已关注"
                    tvFollow?.background =
                            resources.getDrawable(R.drawable.profile_interest_tag)
                    tvFollow?.setTextColor(resources.getColor(R.color.main_color))
                }

                "3" -> {
                    tvFollow?.text = "相互关注"
                    tvFollow?.background =
                            resources.getDrawable(R.drawable.profile_interest_tag)
                    tvFollow?.setTextColor(resources.getColor(R.color.main_color))
                }
            }
            // A non-empty message is toasted unless the error code is one of the codes listed
            // here.
            if (!TextUtils.isEmpty(it.message)) {
                if (it.error_code==4161222||it.error_code==4190027||it.error_code==4161240||it.error_code==4161241||it.error_code==4161222){

                }else{
                    ToastUtil.show(this@SearchActivity, it.message!!)
                }

            }
        })
        // Adds one to the comment count of card ppos in row pos. For example 9999 becomes 10000
        // and shows "1.0w"; 9998 becomes 9999 and shows "9999"; anything above 10000 shows the
        // item's comment_num_text instead of the number.
        mViewModel.createSuccessIsComment.observe(this, Observer {
            var plus: Int? = null
            if (data != null) {
                plus = data!![pos]?.recommend_list?.get(ppos)?.comment_num?.toInt()?.plus(1)
            }
            if (data != null) {
                data!![pos]?.recommend_list?.get(ppos)?.comment_num = plus.toString()
            }
            tvComment?.text = plus.toString()
            if (plus!! == 10000) {
                tvComment?.text = "1.0w"
            } else if (plus < 10000) {
                tvComment?.text = plus.toString()
            } else if (plus > 10000) {
                tvComment?.apply {
                    text = data?.get(pos)?.recommend_list?.get(ppos)?.comment_num_text
                }
            }
        })
        // Closes the loading dialog that callHiFiveBack opened before asking for the user list.
        mViewModel.hiFiveUserData.observe(this, Observer {
            dismissLoadingDialog()
            showHiFiveuser(it.data!!)
        })

        // On error_code 0 the new count is the first recommendation's hi_five_num plus one; it is
        // stored on recommendation ppos and then drawn on every card in the row's ll_search_video
        // through setHiFiveImage.
        mViewModel.createhiFive.observe(this, Observer {
            if (it.error_code == 0) {
                var view = rv_search.layoutManager?.findViewByPosition(pos)
                val llhiData = view?.findViewById<LinearLayout>(R.id.ll_search_video)
                var hiFiveNum: Int? = null
                if (data != null) {
                    hiFiveNum = data!![pos]?.recommend_list?.get(0)?.hi_five_num?.toInt()?.plus(1)
                }
                if (data != null) {
                    data!![pos]?.recommend_list?.get(ppos)?.hi_five_num = hiFiveNum.toString()
                }
                for (i in 0 until data!![pos]?.recommend_list!!.size) {
                    val view = llhiData?.getChildAt(i)
                    val imgFive =
                            view?.findViewById<ImageView>(R.id.img_video_hifive)
                    val tvFiveData =
                            view?.findViewById<TextView>(R.id.tv_video_hifive_num)
                    setHiFiveImage(imgFive!!, tvFiveData!!, hiFiveNum!!, false)
                }
            }
            if (!TextUtils.isEmpty(it.message)) {
                if (it.error_code==4161222||it.error_code==4190027||it.error_code==4161240||it.error_code==4161241){

                }else{
                    ToastUtil.show(this@SearchActivity, it.message!!)
                }
            }
        })
        // Every keystroke starts a new search: the player is released, the list is emptied, and
        // page one is requested, including for an empty query.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Resetting both indices to -1 makes the play-state listener ignore the events
                // that release() fires.
                lastInsideIndex = -1
                lastOutIndex = -1
                mVideoView?.release()
                if (!TextUtils.isEmpty(s.toString())) {
                    tv_loading.text = "正在搜索“$s”"
                    rl_search_loading.visibility = View.VISIBLE
                    img_search_cancel.visibility = View.VISIBLE
                } else {
                    rl_search_loading.visibility = View.GONE
                    img_search_cancel.visibility = View.GONE
                }
                // clear() empties the list the adapter already holds; before the first result,
                // data is null and a new empty list is shown.
                data?.clear()
                setAdapter(data ?: mutableListOf())
                // value keeps the query for refresh, load more and the login reload.
                value = s.toString()
                search_swiperefresh.setEnableLoadMore(true)
                mViewModel.requestSearchDataForFirst(value)
                if (s.toString() == "") {
                    rv_search.visibility = View.GONE
                } else {
                    rv_search.visibility = View.VISIBLE
                }
            }
        })
        tv_search_cancel.clickDelay {
            finish()
        }
        // Setting empty text fires the watcher, which hides the list and the loader.
        img_search_cancel.clickDelay {
            img_search_cancel.visibility = View.GONE
            et_search.setText("")
        }
        // A refresh reloads page one of the stored query and stops the current video so the new
        // list can choose another.
        search_swiperefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.requestSearchDataForFirst(value)
                mVideoView?.release()
                lastInsideIndex = -1
                lastOutIndex = -1
            }
        })

        // requestsearchData fetches the next page of the same query; requestSearchDataForFirst is
        // used for new queries, refreshes and login.
        search_swiperefresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.requestsearchData(value)
            }
        })
        rv_search.layoutManager = LinearLayoutManager(this)

        initVideoView()

    }

    /**
     * Builds the one player and its controller that every card shares.
     */
    private fun initVideoView() {
        mVideoView = VideoView(this)
        mController = object : StandardVideoController(this) {
            // A single tap is handled with the base class's double-tap behaviour, while a double
            // tap sends a hi-five to the account of the row that is playing.
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                return super.onDoubleTap(e)
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                pos = lastOutIndex
                mViewModel.sendHiFive("1", data!![lastOutIndex]?.account_id!!)
                return true
            }
        }
        mErrorView = ErrorView(this)
        mController.addControlComponent(mErrorView)
        mController.setShowPlayBtn(true)
        mCompleteView = CompleteView(this)
        mController.addControlComponent(mCompleteView)

        mTitleView = TitleView(this)
        mController.addControlComponent(mTitleView)

        mVideoView?.setLooping(true)
        mVideoView?.setVideoController(mController)
        // IDLE removes the player view from its card, PLAYING clears mAlreadyPause and logs
        // startvideo, and PAUSED logs stopvideo; both events carry the video id, account and
        // inspiration id of the current card.
        mVideoView?.setOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
            }

            override fun onPlayStateChanged(playState: Int) {

                // The indices are -1 after a new search, refresh or login reload, and then there
                // is no card to read video data from.
                if (lastInsideIndex == -1 || lastOutIndex == -1) {
                    return
                }
                val videoInfo = data?.get(lastOutIndex)?.recommend_list!![lastInsideIndex].item_list!![0].video_info
                when (playState) {
                    VideoView.STATE_IDLE -> {
                        MyDKVideoView.removeViewFormParent(mVideoView)
                    }
                    VideoView.STATE_PLAYING -> {
                        mAlreadyPause = false
                        BIUtil.setMap(PublicParams.paramsMap)
                        BIUtil().setAction("startvideo")
                            .setPage("A_Index")
                            .setSpm("A_Index:module=video:pos=-20:frame=-1")
                            .setCtx(BIUtil.CtxBuilder()
                                    .kv("video_type", "1")
                                    .kv("video_id", "${videoInfo.video_id}")
                                    .kv("video_account", data?.get(lastOutIndex)?.account_id)
                                    .kv("inspiration_id", data?.get(lastOutIndex)?.recommend_list!![lastInsideIndex].id)
                                    .build())
                            .execute()
                    }

                    VideoView.STATE_PAUSED -> {
                        BIUtil.setMap(PublicParams.paramsMap)
                        BIUtil().setAction("stopvideo")
                            .setPage("A_Index")
                            .setSpm("A_Index:module=video:pos=-20:frame=-1")
                            .setCtx(BIUtil.CtxBuilder()
                                    .kv("video_type", "1")
                                    .kv("video_id", "${videoInfo.video_id}")
                                    .kv("video_account", data?.get(lastOutIndex)?.account_id)
                                    .kv("inspiration_id", data?.get(lastOutIndex)?.recommend_list!![lastInsideIndex].id)
                                    .build())
                            .execute()
                    }
                }

            }

        })
        // Only when scrolling has settled does the scan choose which card should play.
        rv_search.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    showVisibleVideo()
                }

            }
        })
    }

    /**
     * Scans attached rows from the top and, inside each row, the cards of ll_search_video, then
     * starts the first one that passes the test. With m as the value dip2px returns for 300, a
     * card passes when its visible top minus m is at most 0 and its visible bottom plus m is at
     * least its height. For example, if m is 900, a 600 px container visible from 100 to 600 gives
     * 100-900 ≤ 0 and 600+900 ≥ 600, so it is chosen.
     */
    fun showVisibleVideo() {
        val childCount = rv_search.childCount
        for (i in 0 until childCount) {
            val childAt = rv_search.getChildAt(i)
            if (childAt != null) {
                val localVisibleRect = Rect()
                val scrollViewItemHomeData_body = childAt.findViewById<LinearLayout>(R.id.ll_search_video)

                val childCount1 = scrollViewItemHomeData_body.childCount

                for (i1 in 0 until childCount1) {
                    scrollViewItemHomeData_body.getChildAt(i1).findViewById<FrameLayout>(R.id.fl_home_video_player_container).getLocalVisibleRect(localVisibleRect)
                    val height: Int =
                            scrollViewItemHomeData_body.getChildAt(i1).findViewById<FrameLayout>(R.id.fl_home_video_player_container).height
                    val dip2px = DensityUtil.dip2px(this, 300)
                    if (localVisibleRect.top - dip2px <= 0 && localVisibleRect.bottom + dip2px >= height) {
                        // getPosition turns the child view into its adapter position, which
                        // startVideo uses as the row index into data.
                        startVideo(rv_search.layoutManager!!.getPosition(childAt), i1)
                        return
                    }
                }
            }
        }
    }

    /**
     * Created once in initVideoView; startVideo adds each card's PrepareView to mController.
     */
    lateinit var mController: StandardVideoController
    lateinit var mCompleteView: CompleteView
    lateinit var mErrorView: ErrorView
    lateinit var mTitleView: TitleView

    /**
     * Set to null in onDestroy, so the ?. calls after that do nothing.
     */
    var mVideoView: VideoView<AbstractPlayer>? = null
    var mAlreadyPause = false


    /**
     * Row and card of the video that is playing, or -1 when no card is recorded.
     */
    var lastOutIndex = -1
    var lastInsideIndex = -1
    private fun startVideo(outIndex: Int, insideIndex: Int) {

        // Asking for the card that is already playing does nothing, so the scroll scan can call
        // this again without restarting playback.
        if (outIndex == lastOutIndex && insideIndex == lastInsideIndex && mVideoView?.isPlaying == true) {
            return
        }
        // release() returns Unit, so the elvis branch returns only when mVideoView is null.
        mVideoView?.release() ?: return
        // The comparison with false is true both when data is null and when it is empty.
        if (data?.isEmpty() != false) {
            return
        }
        if (data?.get(outIndex)?.recommend_list?.isEmpty() != false) {
            return
        }
        val videoInfo = data?.get(outIndex)?.recommend_list!![insideIndex].item_list!![0].video_info

        val playUrl = videoInfo.video_mp4_path
        // The mp4 URL is handed to the application's proxy, and the player gets the proxied URL.
        val proxyUrl = XiaoZhuoApplication.getProxy(this).getProxyUrl(playUrl)
        mVideoView?.setUrl(proxyUrl)
        val twolevelRecycleView =
                rv_search.layoutManager!!.findViewByPosition(outIndex) ?: return
        mController.addControlComponent(twolevelRecycleView.findViewById<LinearLayout>(R.id.ll_search_video).getChildAt(insideIndex)
                .findViewById<PrepareView>(R.id.prepare_view_home_video), true)
        // A View can have only one parent, so it is detached from the previous card before
        // addView, which would otherwise throw.
        MyDKVideoView.removeViewFormParent(mVideoView)
        twolevelRecycleView.findViewById<LinearLayout>(R.id.ll_search_video).getChildAt(insideIndex)
                .findViewById<FrameLayout>(
                        R.id.fl_home_video_player_container).addView(mVideoView, 0)

        // The player is registered with VideoViewManager under the search-list tag before start().
        VideoViewManager.instance().add(mVideoView, MyDKVideoView.TAG_SEARCH_LIST)
        mVideoView?.start()
        lastOutIndex = outIndex
        lastInsideIndex = insideIndex
    }

    /**
     * Stops both the load-more and the refresh indicators, builds the adapter once and later only
     * swaps data and tips (possibly null) and calls notifyDataSetChanged.
     */
    private fun setAdapter(data: List<Search>) {
        search_swiperefresh.finishLoadMore()
        search_swiperefresh.finishRefresh()
        if (searchAdapter != null) {
            searchAdapter!!.setData(data)
            if (mViewModel.tips!=null){
                searchAdapter!!.setTips(mViewModel.tips!!)
            }else{
                searchAdapter!!.setTips(null)
            }
            searchAdapter!!.notifyDataSetChanged()
        } else {
            searchAdapter = SearchAdapter(this)
            if (mViewModel.tips!=null){
                searchAdapter!!.setTips(mViewModel.tips!!)
            }else{
                searchAdapter!!.setTips(null)
            }
            searchAdapter!!.setData(data)
            rv_search.adapter = searchAdapter
        }
        // The callbacks are replaced on every call, so they index the data list passed in this
        // call.
        searchAdapter?.searchCallBack = object : SearchAdapter.SearchCallBack {
            override fun callBack(position: Int) {
                pos = position
                // The first argument is "2" when the status is "2" or "3" and "1" for "1" or any
                // other value; for example a mutual follow ("3") sends "2".
                mViewModel.requestFollow(
                        if (data[position]?.follow_status == "1") "1" else if (data[position]?.follow_status == "2" || data[position]?.follow_status == "3") "2" else "1",
                        data[position].account_id.toString()
                )
            }

            override fun callShopBack(position: Int, i: Int) {
                // A null login state throws NullPointerException; a logged-in user gets the gift
                // list for the row's account, and anyone else goes to phone login.
                if (null == XiaoZhuoApplication.getAccount()?.isLogin()) {
                    throw NullPointerException()
                } else if (XiaoZhuoApplication.getAccount()?.isLogin()!!) {
                    GiftListDialogActivity.open(
                            this@SearchActivity,
                            data[position]?.account_id!!
                    )
                } else {
                    startActivity(Intent(this@SearchActivity, PhoneLoginActivity::class.java))
                }
            }

            override fun callShareBack(position: Int, i: Int) {
                initShareView(position, i)
                BIUtil.setMap(PublicParams.paramsMap)
                BIUtil().setAction("click")
                        .setPage("A_Index")
                        .setSpm("spm=A_Index:module=inspirationShare:pos=-20:frame=-1")
                        .execute()
            }

            // pos, ppos and the count view are saved so that the comment observer and
            // onDeleteComment can later update this card.
            override fun callCommentBack(position: Int, i: Int, tv: TextView) {
                pos = position
                ppos = i
                tvComment = tv
                CommentActivity.open(
                        this@SearchActivity,
                        data[position]?.recommend_list?.get(i)?.id.toString(),
                        2
                )
            }

            // pos and ppos are saved before the user-list request, because the hiFiveUserData
            // observer and the popup read them.
            override fun callHiFiveBack(position: Int, i: Int, imgView: ImageView, tv: TextView) {
                if (null == XiaoZhuoApplication.getAccount()?.isLogin()) {
                    throw NullPointerException()
                } else if (XiaoZhuoApplication.getAccount()?.isLogin()!!) {
                    showLoadingDialog()
                    pos = position
                    ppos = i
                    mViewModel.getHiFiveUserData(data[position]?.account_id!!)

                } else {
                    startActivity(Intent(this@SearchActivity, PhoneLoginActivity::class.java))
                }
            }

            override fun onPrepareClick(outPosition: Int, insidePosition: Int) {
                startVideo(outPosition, insidePosition)
            }
        }

        // Posted so the scan runs after the RecyclerView has laid out the new items.
        rv_search.post {
            showVisibleVideo()
        }
    }

    //评论页面删除或新增评论后，更新本页面评论数
    private var tvComment: TextView? = null
    /**
     * Card index inside row pos, set by the comment and hi-five callbacks.
     */
    private var ppos = 0
    private var pos = 0
    /**
     * Runs on the main thread. "comment" lowers the count by one and "create" raises it by one;
     * for example 1 becomes 0 and shows "留言", 10001 becomes 10000 and shows "1.0w", and counts
     * above 10000 show comment_num_text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteComment(deleteCommentEvent: DeleteCommentEvent) {
        if (deleteCommentEvent.type == "comment") {
            val plus: Int? =
                    data?.get(pos)?.recommend_list?.get(ppos)?.comment_num?.toInt()?.minus(1)
            data?.get(pos)?.recommend_list?.get(ppos)?.comment_num = plus.toString()
            when {
                plus == 0 -> {
                    tvComment?.text = "留言"
                }
                plus!! in 1..9999 -> {
                    tvComment?.text = plus.toString()
                }
                plus == 10000 -> {
                    tvComment?.text = "1.0w"
                }
                plus > 10000 -> {
                    tvComment?.apply {
                        text = data?.get(pos)?.recommend_list?.get(ppos)?.comment_num_text
                    }
                }
            }

        } else if (deleteCommentEvent.type == "create") {
            val plus: Int? =
                    data?.get(pos)?.recommend_list?.get(ppos)?.comment_num?.toInt()?.plus(1)
            data?.get(pos)?.recommend_list?.get(ppos)?.comment_num = plus.toString()
            if (plus!! == 10000) {
                tvComment?.text = "1.0w"
            } else if (plus < 10000) {
                tvComment?.text = plus.toString()
            } else if (plus > 10000) {
                tvComment?.apply {
                    text = data?.get(pos)?.recommend_list?.get(ppos)?.comment_num_text
                }
            }

        }
    }

    /**
     * Recommendation being shared, read from the current pos/i on each share tap.
     */
    private var shareData: Recommend? = null
    private val alreadyInsFlag = 3
    /**
     * Returns without doing anything when the recommendation is missing; otherwise sets the
     * application-wide share feed id and callback, copies the share fields into a ShareModel,
     * clears the shared extras, and opens the share card with type "ins".
     */
    private fun initShareView(position: Int, i: Int) {
        shareData = data?.get(position)?.recommend_list?.get(i)
        if (shareData == null) {
            return
        }
        val shareModel = ShareModel()
        XiaoZhuoApplication.setShareFeedId(shareData!!.id)
        XiaoZhuoApplication.setShareCallback(shareData!!.share_info?.share_callback)
        shareModel.shareUrl = shareData!!.share_info?.share_url
        shareModel.shareTitle = shareData!!.share_info?.share_title
        shareModel.shareDesc = shareData!!.share_info?.share_desc
        shareModel.reportLink = shareData!!.report_link
        shareModel.shareImage = shareData!!.share_info?.share_icon
        shareModel.viewTitle = shareData!!.share_info?.top_title
        shareModel.shareType = "ins"
        shareModel.shareRouteType = shareData!!.share_info!!.share_type
        shareModel.shareCardIns = shareData!!.share_info?.share_card ?: null
        shareModel.isCard = shareData!!.share_info!!.is_card == 1
        shareModel.isMe = shareData!!.is_me == 1
        XiaoZhuoApplication.getShareExtra().clear()
        ActivityShareCardView.open(this, shareModel, alreadyInsFlag, "ins_card")
    }

    /**
     * popUpDate starts as a local null, so each call builds and shows a new popup. A non-empty
     * user list fills a 7-column grid and an empty one shows the content text. The window is
     * dimmed to 0.6 and restored on dismiss.
     */
    private fun showHiFiveuser(hiFiveData: HiFiveUserBean?) {
        var popUpDate: PopupWindow? = null
        val inflate =
                layoutInflater.inflate(R.layout.layout_hi_five_user_dialog, null)
        val inflate1 =
                layoutInflater.inflate(R.layout.homevideo_fragment, null)
        val tvTitle = inflate.findViewById<TextView>(R.id.tv_hi_five_title)
        val tvTitleBottom = inflate.findViewById<TextView>(R.id.tv_dialog_hi_five)
        val tvContent = inflate.findViewById<TextView>(R.id.tv_dialog_hi_five_content)
        val hiFiveClose = inflate.findViewById<ImageView>(R.id.img_hi_five_close)
        val hiFiveList = inflate.findViewById<RecyclerView>(R.id.rv_hi_five)
        tvTitle.text = hiFiveData?.pop_desc?.title
        tvContent.text = hiFiveData?.pop_desc?.content
        if (hiFiveData?.list?.size!! > 0) {
            hiFiveList.visibility = View.VISIBLE
            tvContent.visibility = View.GONE
            val hiFiveUserAdapter = HiFiveUserAdapter(this)
            hiFiveUserAdapter.setData(hiFiveData?.list!!)
            val gridLayoutManager =
                    GridLayoutManager(this, 7)
            hiFiveList.layoutManager = gridLayoutManager
            hiFiveList.adapter = hiFiveUserAdapter
        } else {
            hiFiveList.visibility = View.GONE
            tvContent.visibility = View.VISIBLE
        }
        // The send button is hidden when this card is already hi-fived or when the row's account
        // is the logged-in user.
        if (data?.get(pos)?.recommend_list?.get(ppos)?.hi_five_status.equals("1")) {
            tvTitleBottom.visibility = View.GONE
        } else {
            if (data?.get(pos)?.account_id != XiaoZhuoApplication.getAccount().accountId) {
                tvTitleBottom.visibility = View.VISIBLE
            } else {
                tvTitleBottom.visibility = View.GONE
            }
        }

        if (popUpDate == null) {
            popUpDate = PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
            popUpDate.animationStyle = R.style.animTranslate
            popUpDate.isOutsideTouchable = true
        }
        if (popUpDate.isShowing) {
            popUpDate.dismiss()
        } else {
            // inflate1 is used only as the parent argument for showAtLocation.
            popUpDate.showAtLocation(inflate1, Gravity.BOTTOM, 0, 0)//弹出位置
        }
        darkenBackground(0.6f, this)//改变背景透明度
        popUpDate.setOnDismissListener {
            darkenBackground(1f, this)
            // On dismiss, when the card is hi-fived, the count becomes the size of the user list
            // and is written to every card in the row; values above 10000 leave the text
            // unchanged.
            if (data?.get(pos)?.recommend_list?.get(ppos)?.hi_five_status.equals("1")) {
                val plus: Int? = hiFiveData?.list?.size
                data?.get(pos)?.recommend_list?.get(ppos)?.hi_five_num = plus.toString()
                var view = rv_search.layoutManager?.findViewByPosition(pos)
                val llhiData = view?.findViewById<LinearLayout>(R.id.ll_search_video)
                for (i in 0 until data!![pos]?.recommend_list!!.size) {

                    val view = llhiData?.getChildAt(i)
                    val tvFiveData =
                            view?.findViewById<TextView>(R.id.tv_video_hifive_num)
                    if (plus == 10000) {
                        tvFiveData?.text = "1.0w"
                    } else if (plus!! < 10000) {
                        tvFiveData?.text = plus.toString()
                    }
                }

            }
        }
        hiFiveClose.clickDelay {
            popUpDate.dismiss()
        }
        tvTitleBottom.clickDelay {
            // The createhiFive observer handles the reply and redraws the counts.
            mViewModel.sendHiFive("1", data!![pos]?.account_id!!)
            popUpDate.dismiss()
        }
    }

    /**
     * Always marks card ppos of row pos as hi-fived, whichever img and tv are passed. The image is
     * set when ImageUtil's callback fires; the text shows "1.0w" for 10000, the number below that,
     * and stays unchanged above 10000.
     */
    fun setHiFiveImage(img: ImageView, tv: TextView, plus: Int, isAnimator: Boolean) {
        if (data != null) {
            data!![pos]?.recommend_list?.get(ppos)?.hi_five_status = "1"
        }

        ImageUtil.getBitmap(this, data?.get(pos)?.recommend_list?.get(ppos)?.hi_five_image_info) {
            img.setImageBitmap(it)
        }

        if (plus == 10000) {
            tv.text = "1.0w"
        } else if (plus < 10000) {
            tv.text = plus.toString()
        }
    }

    private fun darkenBackground(bgColor: Float, context: Context?) {
        // The cast throws ClassCastException for any context that is not an AppCompatActivity;
        // this class always passes itself.
        val activity = context as AppCompatActivity
        val lp = activity.window.attributes
        lp.alpha = bgColor
        // Dimming works through FLAG_DIM_BEHIND, which is added on every call and not cleared
        // here; only the alpha is restored.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity. window.attributes = lp
    }

    /**
     * Without a threadMode this runs on the thread that posts the event. When event.b is true, it
     * stops the video, resets the indices and reloads page one of the current query.
     */
    @Subscribe
    fun onEvent(event: LoginStatusBean) {
        if (event.b) {
            mVideoView?.release()
            lastInsideIndex = -1
            lastOutIndex = -1
            mViewModel.requestSearchDataForFirst(value)
        }
    }

    /**
     * Last query text; empty until the first edit.
     */
    private var value = ""


    override fun onDestroy() {
        super.onDestroy()
        // The player is released and set to null before unregistering, so later ?. calls on it do
        // nothing.
        mVideoView?.release()
        mVideoView = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the posting thread. Every row whose account_id matches gets the new status, and rows
     * on screen also get their button restyled using the same mapping as the follow observer.
     */
    @Subscribe
    fun onEvent(followStatusEvent: FollowStatusEvent) {
        for (i in 0 until data!!.size) {
            if (data!![i]?.account_id == followStatusEvent.accountId) {
                if (data != null) {
                    data!![i]?.follow_status = followStatusEvent.status
                }
                val view = rv_search.layoutManager?.findViewByPosition(i)
                val tvFollow = view?.findViewById<TextView>(R.id.tv_search_follow)
                when (followStatusEvent.status) {
                    "1" -> {
                        tvFollow?.text = "关注"
                        tvFollow?.background =
                                resources.getDrawable(R.drawable.btn_main_color_r_4)
                        tvFollow?.setTextColor(resources.getColor(R.color.white))
                    }
                    "2" -> {
                        tvFollow?.text = "已关注"
                        tvFollow?.background =
                                resources.getDrawable(R.drawable.profile_interest_tag)
                        tvFollow?.setTextColor(resources.getColor(R.color.main_color))
                    }

                    "3" -> {
                        tvFollow?.text = "相互关注"
                        tvFollow?.background =
                                resources.getDrawable(R.drawable.profile_interest_tag)
                        tvFollow?.setTextColor(resources.getColor(R.color.main_color))
                    }
                }

            }
        }
    }

}
