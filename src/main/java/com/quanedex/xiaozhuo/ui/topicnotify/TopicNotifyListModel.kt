/*
 * Fetches the topic notification list by passing the caller's parameters to the TopicNotifyApi
 * service and handing that call and the callback to the inherited request helper.
 */
package com.quanedex.xiaozhuo.ui.topicnotify

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import io.reactivex.subscribers.ResourceSubscriber

class TopicNotifyListModel : BaseModelImpl<TopicNotifyApi>() {

    override fun getService(): Class<TopicNotifyApi> = TopicNotifyApi::class.java

    /**
     * JvmSuppressWildcards keeps the parameter map's JVM type as a plain String-valued Map rather
     * than a wildcard type.
     */
    fun getTopicNotifyList(
        params: Map<String, @JvmSuppressWildcards String>,
        callBack: ICallBack.CallBackImpl<TopicNotifyBean>
    ): ResourceSubscriber<TopicNotifyBean> =
        request(
            mService.getTopicNotifyList(params),
            callBack
        )
}
