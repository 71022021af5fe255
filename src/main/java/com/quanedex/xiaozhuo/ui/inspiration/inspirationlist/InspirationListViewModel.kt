/*
 * Backs a two-tab inspiration feed: type 1 and type 2 each keep their own cached item list, next
 * page number and time cursor, and nowType says which tab is shown. changeList switches tabs,
 * either showing the cached list again or starting a first-page load. requestInspirations sends
 * paging parameters and files each reply under the type that sent it. That list goes to feedList
 * only if its type is still shown. Loading-state LiveData from the base class drives refresh and
 * load-more. handleLike broadcasts a successful like change over EventBus, and requestHeadBanner
 * loads the banner on its own.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.find.FindHeadBannerBean
import com.quanedex.xiaozhuo.ui.inspiration.InspirationModel
import com.quanedex.xiaozhuo.ui.inspiration.NiceChangeEvent
import com.quanedex.xiaozhuo.utils.params.PublicParams

import org.greenrobot.eventbus.EventBus

class InspirationListViewModel(application: Application) : BaseViewModel(application) {
    private val mModel: InspirationModel by lazy {
        ModelManager.getModel(InspirationModel::class.java)
    }
    val headBannerData: MutableLiveData<FindHeadBannerBean> by lazy { MutableLiveData<FindHeadBannerBean>() }
    val feedList: MutableLiveData<List<InspirationFeedItem>> by lazy { MutableLiveData<List<InspirationFeedItem>>() }
    /**
     * Per-tab caches that survive tab switches; feedList is given these same list objects, so
     * later clear and addAll calls change what was published.
     */
    val allFeedList: MutableList<InspirationFeedItem> by lazy { mutableListOf<InspirationFeedItem>() }
    val focusFeedList: MutableList<InspirationFeedItem> by lazy { mutableListOf<InspirationFeedItem>() }
    /**
     * Set from each type's last successful reply, falling back to an empty string when the server
     * sends null.
     */
    var defaultElite = ""
    var defaultFocus = ""
    /**
     * Next page to ask for, per type: reset to 1 for a first load and raised by one after each
     * success, so after two loaded pages allP is 3.
     */
    var allP = 1
    var focusP = 1
    var size = 20
    var nowType = 1
    /**
     * Cursor from the type's last reply, sent as "time" only on later pages, never on a first
     * load.
     */
    var allTime = ""
    var focusTime = ""
    /**
     * Returns early on the same type unless needRefresh is true; even then, a non-empty cache is
     * only republished and no request is made.
     */
    fun changeList(type: Int, needRefresh: Boolean = false) {
        if (nowType == type && !needRefresh) {
            return
        }
        nowType = type
        if ((nowType == 1 && allFeedList.isEmpty()) || (nowType == 2 && focusFeedList.isEmpty())) {
            requestInspirations(true)
        } else {
            update(feedList, if (nowType == 1) allFeedList else focusFeedList)
        }
    }

    /**
     * isFirst resets only the current type's page to 1, which makes the success path clear that
     * type's list before adding the new page.
     */
    fun requestInspirations(isFirst: Boolean) {
        if (isFirst) {
            if (nowType == 1) {
                allP = 1
            } else {
                focusP = 1
            }
        }
        val params = PublicParams.getParamsMap().apply {
            put("p", "${if (nowType == 1) allP else focusP}")
            put("size", "${this@InspirationListViewModel.size}")
            if (!isFirst && nowType == 1 && allTime.isNotEmpty()) {
                put("time", allTime)
            }
            if (!isFirst && nowType == 2 && focusTime.isNotEmpty()) {
                put("time", focusTime)
            }
            put("type", nowType.toString())
        }
        // Captured so a reply that arrives after a tab switch still updates the counters and list
        // of the type that asked for it.
        val reqType = nowType
        makeRequest(mModel.getFeed(params, object :
            ICallBack.CallBackImpl<ResponseBean<InspirationFeedData>>() {
            override fun onNext(data: ResponseBean<InspirationFeedData>?) {

                if (data?.error_code == 0) {
                    update(mFinishLoad, true)
                    // Uses the type as it was when the request was sent, not when the response
                    // arrives.
                    val list = if (reqType == 1) allFeedList else focusFeedList
                    if (reqType == 1) {
                        if (allP == 1) {
                            list.clear()
                        }
                        allP += 1
                        allTime = data.data!!.time
                    } else {
                        if (focusP == 1) {
                            list.clear()
                        }
                        focusP += 1
                        focusTime = data.data!!.time
                    }
                    update(mCloseLoadMoreRefresh, true)
                    update(mCanPreviewLoad, true)
                    // A next value of 0 turns preview loading off again after it was just turned
                    // on, so no further pages are requested.
                    if (data.data!!.next == 0) {
                        update(mCanPreviewLoad, false)
                        update(mCloseLoadMoreRefresh, true)
                    }
                    list.addAll(data.data!!.list)
                    if (reqType == 1) {
                        defaultElite = data.data!!.no_inspiration_text ?: ""
                    } else {
                        defaultFocus = data.data!!.no_inspiration_text ?: ""
                    }
                    if (reqType == nowType) {
                        update(feedList, list)
                    }
                    update(failed, false)
                }
                // Other non-zero codes leave every loading flag as it was, including mFinishLoad.
                if (data?.error_code == 2010004) {
                    update(mCloseLoadMoreRefresh, false)
                }
            }

            // Page counters and cursors stay as they were, so a retry asks for the same page
            // again.
            override fun onError(e: String) {
                super.onError(e)
                update(mCanPreviewLoad, false)
                update(mCloseLoadMoreRefresh, false)
                update(mFinishLoad, true)
                update(failed, true)
            }
        }))
    }

    fun requestHeadBanner() {
        makeRequest(mModel.getHeadBanner(headBannerParams(), object : ICallBack.CallBackImpl<FindHeadBannerBean>() {
            override fun onNext(data: FindHeadBannerBean?) {

                if (data != null) {
                    update(failed, false)
                    update(headBannerData, data)
                }
                // Loading is marked finished even when data is null, but failed is cleared only
                // when a banner arrived.
                update(mFinishLoad, true)
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }
        }))
    }

    private fun headBannerParams() = PublicParams.getParamsMap().apply {
        put("banner_type", "2")
    }

    fun handleLike(id: String, op: String, type: String) {
        val params = PublicParams.getParamsMap().apply {
            put("op", op)
            put("target_id", id)
            put("type", type)
        }
        makeRequest(mModel.likeCreate(params,
            object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
                override fun onNext(data: ResponseBean<Any>?) {

                    if (data?.error_code == 0) {
                        // Reposts the same type, op and id so listeners can update their own
                        // copies; a failing call has no onError here beyond the base class.
                        EventBus.getDefault().post(NiceChangeEvent(type, op, id))
                    } else {
                        data?.let { update(mToastString, data.message) }
                    }
                }

            }))
    }

}
