/*
 * Fetches paged topic notifications through the model and exposes them as LiveData for a list
 * screen. The first-page entry resets p to 1 before fetching. A successful response clears the
 * list on page 1, otherwise appends to it, then advances p. onError sets failed, while a non-zero
 * error_code only shows a toast.
 */
package com.quanedex.xiaozhuo.ui.topicnotify

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo
import com.quanedex.xiaozhuo.utils.params.PublicParams

class TopicNotifyListViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Starts as an empty list so the callback's non-null assertions on its value hold; the same
     * list instance is mutated and re-posted.
     */
    val mTopicNotifies: MutableLiveData<MutableList<TopicNotify>> by lazy {
        MutableLiveData<MutableList<TopicNotify>>().apply {
            value = mutableListOf()
        }
    }

    private val mModel: TopicNotifyListModel by lazy {
        ModelManager.getModel(TopicNotifyListModel::class.java)
    }

    val mEmptyInfo: MutableLiveData<EmptyInfo> by lazy {
        MutableLiveData<EmptyInfo>()
    }

    /**
     * Next page to request, starting at 1; every successful onNext response advances it by one.
     */
    var p = 1
    var size = 20

    fun requestTopicNotifyListForFirst() {
        p = 1
        requestTopicNotifyList()
    }

    fun requestTopicNotifyList() {
        makeRequest(mModel.getTopicNotifyList(buildParams(p, size), object : ICallBack.CallBackImpl<TopicNotifyBean>() {
            override fun onNext(data: TopicNotifyBean?) {
                update(mFinishLoad, true)
                val value = mTopicNotifies.value
                // Only error_code 0 with a non-null list counts as success; anything else toasts
                // the server message if present and leaves p and the list untouched.
                if (data?.error_code != null && data.error_code == 0 && data.data != null && data.data!!.list != null) {
                    if (p == 1) {
                        value!!.clear()
                    }
                    p += 1
                    update(mEmptyInfo, data.data!!.empty_info)
                    // An empty page stops further load-more. The empty list is still appended, so
                    // the shown items do not change.
                    if (data.data!!.list!!.isEmpty()) {
                        update(mCloseLoadMore, true)
                    }
                    value!!.addAll(data.data!!.list!!)
                    update(mTopicNotifies, value)
                    update(failed, false)
                } else {
                    data?.message?.let { update(mToastString, it) }
                }
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishLoad, true)
                update(failed, true)
            }
        }))
    }

    /**
     * Adds p and size to the shared public parameters; for example, page 2 with size 20 sends p=2
     * and size=20.
     */
    private fun buildParams(p: Int, size: Int): MutableMap<String, String> {
        val map = PublicParams.getParamsMap()
        map["p"] = p.toString()
        map["size"] = size.toString()
        return map
    }

}
