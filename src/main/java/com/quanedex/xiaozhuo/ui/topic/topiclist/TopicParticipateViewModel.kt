/*
 * Loads the topics the user takes part in, one page at a time, and publishes them through
 * mTopicNotifies. Callers start with requestTopicParticpateListForFirst, which sets p to 1, and
 * then call requestParticpateTopic for each further page. The response handler reads and advances
 * p, so the page counter and the list are state shared between requests and their responses.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.utils.params.PublicParams

class TopicParticipateViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Page number for the next request. It starts at 1 and advances after each successful
     * response.
     */
    var p = 1
    var size = 20


    /**
     * Starts as an empty ArrayList so the handler can clear and append to it in place; the same
     * list object is posted again on each update.
     */
    val mTopicNotifies: MutableLiveData<MutableList<TopicParticipateItem>> by lazy {
        MutableLiveData<MutableList<TopicParticipateItem>>().apply {
            value = ArrayList<TopicParticipateItem>()
        }
    }
    private val mModel: TopicModel by lazy {
        ModelManager.getModel(TopicModel::class.java)
    }


    /**
     * Setting p to 1 first makes the handler clear the old items before it adds page 1.
     */
    fun requestTopicParticpateListForFirst() {
        p = 1
        requestParticpateTopic()
    }


    fun requestParticpateTopic() {
        makeRequest(
            mModel.getTopicParticipate(topicParticpateParams(p),
                object : ICallBack.CallBackImpl<TopicParticipateBean>() {
                    override fun onNext(data: TopicParticipateBean?) {
                        val datas = mTopicNotifies.value
                        if (data?.data?.list != null) {
                            // Only page 1 replaces the list; later pages append, so with p at 3
                            // the third page lands after the first two.
                            if (p == 1) datas!!.clear()
                            // Advances after every successful response, so once page 1 arrives p
                            // is 2 and the next call fetches page 2.
                            p += 1
                            data.data!!.let {
                                // An empty page still counts as success: p has already advanced,
                                // and mCloseLoadMore is set to true so loading more stops.
                                if (it.list.isEmpty())
                                    update(mCloseLoadMore, true)
                                datas!!.addAll(it.list)
                                update(mTopicNotifies, datas)

                            }
                        } else {
                            // A null body or null list leaves p and the list unchanged and shows
                            // the server message as a toast, if there is one.
                            data?.message?.let { update(mToastString, it) }
                        }
                    }
                })
        )
    }

    /**
     * Writes p as a string and the fixed string "20" for size into the map returned by
     * PublicParams.paramsMap.
     */
    private fun topicParticpateParams(p: Int): Map<String, String> {
        val params = PublicParams.paramsMap
        params["p"] = p.toString()
        params["size"] = "20"
        return params
    }
}
