/*
 * Loads the topic list one page at a time into mTopicNotifies, using the same paging flow as the
 * participation list. requestTopicListForFirst resets p to 1, and requestTopic sends the current
 * p. The handler clears the list on page 1, appends on later pages and then advances p.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.utils.params.PublicParams

class TopicViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Next page to request; it advances only in the response handler, after a non-null list
     * arrives.
     */
    var p = 1
    var size = 20


    val mTopicNotifies: MutableLiveData<MutableList<TopicItem>> by lazy {
        MutableLiveData<MutableList<TopicItem>>().apply {
            value = ArrayList<TopicItem>()
        }
    }
    private val mModel: TopicModel by lazy {
        ModelManager.getModel(TopicModel::class.java)
    }


    fun requestTopicListForFirst() {
        p = 1
        requestTopic()
    }


    fun requestTopic() {
        makeRequest(
            mModel.getTopic(topicParams(p),
                object : ICallBack.CallBackImpl<TopicBean>() {
                    override fun onNext(data: TopicBean?) {
                        val datas = mTopicNotifies.value
                        if (data?.data?.list != null) {
                            // Clearing only when p is 1 lets a refresh replace stale items while
                            // later pages accumulate.
                            if (p == 1) datas!!.clear()
                            p += 1
                            data.data!!.let {
                                // An empty page sets mCloseLoadMore to true; p has already
                                // advanced by then.
                                if (it.list.isEmpty())
                                    update(mCloseLoadMore, true)
                                datas!!.addAll(it.list)
                                update(mTopicNotifies, datas)

                            }
                        } else {
                            // With no list in the response, p stays the same, so calling
                            // requestTopic again asks for the same page.
                            data?.message?.let { update(mToastString, it) }
                        }
                    }
                })
        )
    }

    /**
     * Sends p as a string and size as the fixed string "20".
     */
    private fun topicParams(p: Int): Map<String, String> {
        val params = PublicParams.paramsMap
        params["p"] = p.toString()
        params["size"] = "20"
        return params
    }
}
