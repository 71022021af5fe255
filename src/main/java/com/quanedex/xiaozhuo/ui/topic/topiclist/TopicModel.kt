/*
 * Sends topic requests through the TopicApi service that getService names. Each call returns the
 * subscriber from the base class's request, which delivers the response to the given callback.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import io.reactivex.subscribers.ResourceSubscriber

class TopicModel : BaseModelImpl<TopicApi>() {
    override fun getService() = TopicApi::class.java

    fun getTopic(params: Map<String, String>, callback: ICallBack<TopicBean>): ResourceSubscriber<TopicBean> =
        request(mService.getTopic(params), callback)

    /**
     * Follows the same pattern as getTopic, with its own response type.
     */
    fun getTopicParticipate(
        params: Map<String, String>,
        callback: ICallBack<TopicParticipateBean>
    ): ResourceSubscriber<TopicParticipateBean> =
        request(mService.getTopicParticipate(params), callback)
}
