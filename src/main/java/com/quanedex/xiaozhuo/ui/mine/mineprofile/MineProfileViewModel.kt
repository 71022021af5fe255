/*
 * Backs a user profile screen: it loads the profile header, two paged feed tabs, a paged coin
 * list, and handles collecting a coin, likes, follows, share data and block requests. Each request
 * method fills PublicParams.paramsMap, passes it with a callback to a model call wrapped in
 * makeRequest, and the callback pushes results into the LiveData fields through update. The feed
 * tabs share nowType, the per-tab page counters myp and likep, and the cached lists myFeedList and
 * likeFeedList. targetAccountId must be assigned before calling requestInspirations, requestCoins,
 * collectCoin or requestHomePage, since each of them reads it.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.fans.FansModel
import com.quanedex.xiaozhuo.ui.fans.FollowStatusEvent
import com.quanedex.xiaozhuo.ui.im.hello.FollowChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.InspirationModel
import com.quanedex.xiaozhuo.ui.inspiration.NiceChangeEvent
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.mine.bean.MineOrangeBean
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.quanedex.xiaozhuo.utils.share.ShareData
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus

class MineProfileViewModel(application: Application) : BaseViewModel(application) {
    /**
     * lateinit, so any read before the screen assigns it throws
     * UninitializedPropertyAccessException instead of sending an empty id.
     */
    lateinit var targetAccountId: String
    private val mModel: MineProfileModel by lazy { ModelManager.getModel(MineProfileModel::class.java) }
    /**
     * Receives whichever cached list belongs to nowType, so observers only ever see the tab
     * currently selected.
     */
    val feedList: MutableLiveData<List<InspirationFeedItem>> by lazy { MutableLiveData<List<InspirationFeedItem>>() }
    /**
     * Cache for tab type 1, filled page by page and cleared when a page-1 response for that tab
     * arrives.
     */
    val myFeedList: MutableList<InspirationFeedItem> by lazy { mutableListOf<InspirationFeedItem>() }
    /**
     * Cache for tab type 2, handled the same way with likep as its page counter.
     */
    val likeFeedList: MutableList<InspirationFeedItem> by lazy { mutableListOf<InspirationFeedItem>() }
    val homePage: MutableLiveData<MineProfileData> by lazy { MutableLiveData<MineProfileData>() }

    // 能量橙数量
    val coinNum: MutableLiveData<BigDecimal> by lazy { MutableLiveData<BigDecimal>() }

    val collectView: MutableLiveData<View> by lazy { MutableLiveData<View>() }
    val collectData: MutableLiveData<CollectResultData> by lazy { MutableLiveData<CollectResultData>() }

    // 能量橙停止加载更多
    val mCloseLoadMoreOrange: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val mMineOrange: MutableLiveData<ResponseBean<MineOrangeBean>> by lazy { MutableLiveData<ResponseBean<MineOrangeBean>>() }

    val shareDataOrange by lazy { MutableLiveData<ShareData>() }
    val blockData by lazy { MutableLiveData<ResponseBean<Any>>() }
    /**
     * Tab selector: 1 uses myFeedList and myp, and any other value falls through to likeFeedList
     * and likep.
     */
    var nowType = 1
    /**
     * Next page to request for tab 1. It is reset to 1 by a first load and advanced after every
     * successful response.
     */
    var myp = 1
    var likep = 1
    var size = 20

    // 能量橙显示类型
    var coinNumType = 1

    // 收集失败返回这些错误码时不重新请求能量橙列表
    val notRefreshCode: List<Int> = listOf<Int>(4160172, 4160174, 4160168)
    /**
     * A repeated selection of the same tab does nothing. A tab that has never loaded fetches page
     * 1, and a tab that already has items re-posts its cache without a network call. For example,
     * switching from 1 to 2 while likeFeedList is empty calls requestInspirations(true), which
     * sets likep to 1.
     */
    fun changeList(type: Int) {
        if (nowType == type)
            return
        nowType = type
        if ((nowType == 1 && myFeedList.isEmpty()) || (nowType == 2 && likeFeedList.isEmpty()))
            requestInspirations(true)
        else {
            update(feedList, if (nowType == 1) myFeedList else likeFeedList)
        }

    }

    /**
     * isFirst only resets the counter of the current tab. Otherwise the stored counter is sent, so
     * a load-more continues from the last page received.
     */
    fun requestInspirations(isFirst: Boolean) {
        if (isFirst) {
            if (nowType == 1) {
                myp = 1
            } else {
                likep = 1
            }
        }
        val paramsMap = PublicParams.paramsMap
        paramsMap["p"] = (if (nowType == 1) myp else likep).toString()
        paramsMap["size"] = size.toString()
        paramsMap["target_account_id"] = targetAccountId
        paramsMap["type"] = nowType.toString()
        // The tab is captured at request time, so a response that arrives after the user has
        // switched tabs still lands in the list it was requested for.
        val reqType = nowType
        makeRequest(mModel.getFeed(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<InspirationFeedData>>() {
            override fun onNext(data: ResponseBean<InspirationFeedData>?) {
                update(mFinishLoad, true)
                if (data != null && data.error_code == 0) {
                    val myFeedList1 = if (reqType == 1) myFeedList else likeFeedList
                    if (reqType == 1) {
                        // The clear is decided by the counter value when the response arrives.
                        // Page 1 replaces the cache, and later pages append to it.
                        if (myp == 1) {
                            myFeedList1.clear()
                        }
                        myp++
                    } else {
                        if (likep == 1) {
                            myFeedList1.clear()
                        }
                        likep++
                    }
                    // Empty-state text is kept per tab and falls back to blank when the server
                    // sends none.
                    if (reqType == 1) {
                        defaultMine = data.data!!.no_inspiration_text ?: ""
                    } else {
                        defaultLike = data.data!!.no_inspiration_text ?: ""
                    }

                    // Paging flags are set for a normal page first. next == 0 then marks the last
                    // page and turns mCanPreviewLoad off.
                    update(mCloseLoadMoreRefresh, true)
                    update(mCanPreviewLoad, true)
                    if (data.data!!.next == 0) {
                        update(mCanPreviewLoad, false)
                        update(mCloseLoadMoreRefresh, true)
                    }
                    myFeedList1.addAll(data.data!!.list)
                    // Only the visible tab is posted. The other tab's cache is still updated and
                    // shows up on the next changeList.
                    if (reqType == nowType)
                        update(feedList, myFeedList1)
                }
                // This listed error code posts false to mCloseLoadMoreRefresh. Other failures
                // leave the flags from before.
                if (data != null && data.error_code == 2010004) {
                    update(mCloseLoadMoreRefresh, false)
                }
                // Reached for every onNext, including a null body, so the failed state is cleared
                // whenever a response is delivered.
                update(failed, false)
            }

            // A transport error stops preview loading, finishes the loading indicator and raises
            // failed, without touching the cached lists.
            override fun onError(e: String) {
                super.onError(e)
                update(mCanPreviewLoad, false)
                update(mCloseLoadMoreRefresh, false)
                update(mFinishLoad, true)
                update(failed, true)
            }
        })
        )
    }

    /**
     * Pages are fixed at 10 items. A response with an empty list posts true to
     * mCloseLoadMoreOrange, and later load-more calls return at the check below before any request is made.
     */
    fun requestCoins(isFirst: Boolean) {
        if (isFirst) {
            coinP = 1
        }
        // A first load skips this check, so a refresh always reaches the server even after the
        // list was marked finished.
        if (mCloseLoadMoreOrange.value == true && !isFirst)
            return
        val paramsMap = PublicParams.paramsMap
        paramsMap["p"] = coinP.toString()
        paramsMap["size"] = "10"
        paramsMap["other_account_id"] = targetAccountId

        makeRequest(mModel.getCollectCoin(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<CoinListData>>() {
            override fun onNext(data: ResponseBean<CoinListData>?) {
                if (data != null && data.error_code == 0) {
                    // Starts from the current posted list, or a new one if none exists yet. A
                    // page-1 response clears it and lifts the stop flag before appending.
                    val value = coinList.value ?: mutableListOf()
                    if (coinP == 1) {
                        update(mCloseLoadMoreOrange, false)
                        value.clear()
                    }
                    value.addAll(data.data!!.list)
                    update(coinList, value)
                    // An empty page is treated as the end of the list, so a later
                    // requestCoins(false) returns before sending a request.
                    if (data.data!!.list.isEmpty()) {
                        update(mCloseLoadMoreOrange, true)
                    }
                }
            }
        }))

    }

    //收集能量橙
    var coinP = 1
    fun collectCoin(orangeId: String, view: View) {
        update(mShowLoadingDialog, true)
        // Collecting from one's own profile omits other_account_id and passes isMe to the model,
        // and it is the only case that changes coinNum locally.
        val isMe = targetAccountId == XiaoZhuoApplication.account.accountId
        val paramsMap = PublicParams.paramsMap
        paramsMap["coin_id"] = orangeId
        if (!isMe) {
            paramsMap["other_account_id"] = targetAccountId
        }
        // The view passed in is posted back on success and on the three listed error codes, so the
        // screen can act on the tapped item.
        makeRequest(mModel.collectCoin(paramsMap, isMe, object : ICallBack.CallBackImpl<ResponseBean<CollectResultData>>() {
            override fun onNext(data: ResponseBean<CollectResultData>?) {
                if (data != null) {
                    val type: String
                    if (data.error_code == 0) {
                        type = "success_collect.wav"
                        update(collectData, data.data!!)
                        update(collectView, view)
                        if (isMe) {
                            // coinNum starts at zero when the home page has not loaded yet, so the
                            // addition below has a value to add to.
                            if (coinNum.value == null) {
                                coinNum.value = BigDecimal.valueOf(0)
                            }
                            // The collected amount is parsed from its text form, which keeps the
                            // decimal digits as printed. For example, 12.5 plus a coin of 0.1
                            // gives exactly 12.6.
                            update(coinNum, coinNum.value!! + BigDecimal(data.data!!.coin.toString()))
                        }
                    } else {
                        // Any error code other than those in notRefreshCode reloads the coin list
                        // from page 1.
                        if (!notRefreshCode.contains(data.error_code))
                            requestCoins(true)
                        type = "failed_collect.mp3"
                        if (data.error_code == 4160170 || data.error_code == 4160162 || data.error_code == 4160160)
                            update(collectView, view)
                        update(mToastString, data.message)
                    }
                    update(mShowLoadingDialog, false)
                    if (type.isEmpty())
                        return
                    // The chosen sound file is opened from the app assets. The descriptor may be
                    // closed once setDataSource returns, and the player releases itself when
                    // playback completes.
                    val instance = XiaoZhuoApplication.instance!!
                    val descriptor = instance.assets.openFd(type)
                    val mediaPlayer = MediaPlayer()
                    mediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
                    descriptor.close()
                    mediaPlayer.setOnCompletionListener { it.release() }
                    mediaPlayer.prepare()
                    mediaPlayer.start()
                }
            }
        }))
    }

    // 收集能量橙的Data
    val coinList: MutableLiveData<MutableList<CoinData>> by lazy { MutableLiveData<MutableList<CoinData>>() }

    //    默认读文字
    var defaultMine = ""
    var defaultLike = ""
    /**
     * Posts the profile and sets coinNum from energy_num, which replaces any amount added locally
     * by collectCoin.
     */
    fun requestHomePage() {
        val paramsMap = PublicParams.paramsMap
        paramsMap["show_account_id"] = targetAccountId
        makeRequest(mModel.getHomepage(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<MineProfileData>>() {
            override fun onNext(data: ResponseBean<MineProfileData>?) {
                if (data != null && data.error_code == 0) {
                    update(homePage, data.data!!)
                    coinNumType = data.data!!.energy_num_type
                    update(coinNum, data.data!!.energy_num.toBigDecimal())
                }
            }
        }))
    }

    /**
     * On success, a NiceChangeEvent is broadcast through EventBus so other screens can update the
     * same item. A failed response shows its message, and a null response is ignored.
     */
    fun handleLike(id: String, op: String, type: String) {
        update(mShowLoadingDialog, true)
        val paramsMap = PublicParams.paramsMap
        paramsMap["op"] = op
        paramsMap["target_id"] = id
        paramsMap["type"] = type
        makeRequest(ModelManager.getModel(InspirationModel::class.java).likeCreate(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    EventBus.getDefault().post(NiceChangeEvent(type, op, id))
                } else {
                    data?.let { update(mToastString, data.message) }
                }
            }
        }))
    }

    /**
     * FollowBean's error_code is nullable, so null counts as failure. On success, two events
     * carrying the same status and account are posted for different listeners.
     */
    fun handleFollow(type: String, accountId: String) {
        val paramsMap = PublicParams.paramsMap
        paramsMap["type"] = type
        paramsMap["handle_account_id"] = accountId
        makeRequest(ModelManager.getModel(FansModel::class.java).handleFollow(paramsMap, object : ICallBack.CallBackImpl<FollowBean>() {
            override fun onNext(data: FollowBean?) {
                if (data != null && data.error_code != null && data.error_code == 0) {
                    val event = FollowStatusEvent()
                    event.status = data.data!!.follow_status!!
                    event.accountId = accountId
                    EventBus.getDefault().post(event)
                    EventBus.getDefault().post(FollowChangeEvent(data.data!!.follow_status, accountId))
                } else {
                    data?.let { update(mToastString, data.message.orEmpty()) }
                }
            }
        }))
    }

    /**
     * The whole response is posted, not just its data, so observers also receive the error fields.
     */
    fun mineOrange(accountId: String) {
        val paramsMap = PublicParams.paramsMap
        paramsMap["other_account_id"] = accountId
        makeRequest(mModel.getMineOrange(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<MineOrangeBean>>() {
            override fun onNext(data: ResponseBean<MineOrangeBean>?) {
                if (data != null && data.error_code == 0) {
                    update(mMineOrange, data)
                } else {
                    data?.let { update(mToastString, data.message.orEmpty()) }
                }
            }
        }))
    }

    /**
     * activity_id is always sent as "1". Only the share type and coin type vary between calls.
     */
    fun getShareCoin(coinType: Int, shareType: Int, context: Context) {
        val paramsMap = PublicParams.paramsMap
        paramsMap["activity_id"] = "1"
        paramsMap["share_type"] = shareType.toString()
        paramsMap["coin_type"] = coinType.toString()
        makeRequest(mModel.getShareCoin(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<ShareData>>() {
            override fun onNext(data: ResponseBean<ShareData>?) {
                if (data != null && data.error_code == 0) {
                    update(shareDataOrange, data.data!!)
                } else {
                    data?.let { update(mToastString, data.message.orEmpty()) }
                }
            }
        }))
    }

    /**
     * All arguments are sent as strings. On success, the whole response is posted to blockData,
     * and on failure its message is shown as a toast.
     */
    fun requestBlock(report_type: Int, target_type: Int, target_id: String, status: Int) {
        val paramsMap = PublicParams.paramsMap
        paramsMap["report_type"] = report_type.toString()
        paramsMap["target_type"] = target_type.toString()
        paramsMap["target_id"] = target_id
        paramsMap["status"] = status.toString()
        makeRequest(mModel.requestBlock(paramsMap, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {

            override fun onNext(data: ResponseBean<Any>?) {
                if (data != null && data.error_code == 0) {
                    update(blockData, data)
                } else {
                    data?.let { update(mToastString, data.message.orEmpty()) }
                }
            }
        }))
    }
}
