/*
 * Pages through talk data from TalkModel and publishes the results through LiveData. The counter p
 * holds the page to request next, and requestTalkForFirst resets it to 1 so the next response
 * replaces the list instead of appending to it. Each successful response advances p, fills
 * talkData, and sets the top info, next, failed and load-more flags. Errors only set the finish
 * and failed flags.
 */
package com.quanedex.xiaozhuo.ui.talk

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

class TalkViewModel(application: Application) : BaseViewModel(application) {

    private val mModel by lazy { ModelManager.getModel(TalkModel::class.java) }

    val talkData by lazy { MutableLiveData<MutableList<TalkItem>>() }
    val talkTopData by lazy { MutableLiveData<TopInfo>() }
    val next by lazy { MutableLiveData<Int?>() }

    //加载页数
    var p = 1
    var size = 20

    /**
     * 首次请求，从第一页开始
     */
    fun requestTalkForFirst() {
        p = 1
        requestTalkData()
    }

    /**
     * Sends the current p and size. Example: after requestTalkForFirst the request sends p=1, and
     * success clears the list and sets p to 2, so the next call appends page 2.
     */
    fun requestTalkData() {
        val call = mModel.getTalkData(talkParams(), object : ICallBack.CallBackImpl<ResponseBean<TalkDataBean>>(){
            override fun onNext(data: ResponseBean<TalkDataBean>?) {
                data?.run {
                    // A nonzero error_code stops loading and marks the request as failed.
                    if (error_code == 0) {
                        //顶部信息
                        if (this.data?.top_info != null) {
                            update(talkTopData, this.data?.top_info!!)
                        }
                        update(next, this.data?.next!!)
                        // Appends to the list already held in talkData, or to a new list on the
                        // first load.
                        val tempData = talkData.value ?: mutableListOf()
                        if (p == 1) {
                            tempData.clear()
                        }
                        // p advances even when the page is empty.
                        p++
                        tempData.addAll(this.data!!.list)
                        update(talkData, tempData)
                        //如果没有更多数据，关闭加载更多功能
                        if (this.data!!.list.isEmpty()) {
                            update(mCloseLoadMore, true)
                        }
                        update(failed, false)
                    } else {
                        update(mFinishLoad, true)
                        update(failed, true)
                    }
                }
            }

            // p is left unchanged, so a retry asks for the same page.
            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }
        })
        makeRequest(call)
    }

    /**
     * Adds p and size as strings to the map from PublicParams, using their values at the moment of
     * the call.
     */
    private fun talkParams(): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        map["p"] = p.toString()
        map["size"] = size.toString()
        return map
    }
}
