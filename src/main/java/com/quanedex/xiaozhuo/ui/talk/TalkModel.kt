/*
 * Names TalkApi as the service type for BaseModelImpl and sends its getTalkData call through the
 * base request helper.
 */
package com.quanedex.xiaozhuo.ui.talk

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.subscribers.ResourceSubscriber

class TalkModel : BaseModelImpl<TalkApi>() {

    override fun getService(): Class<TalkApi> {
        return TalkApi::class.java
    }

    /**
     * The query map is passed to the API unchanged; the returned ResourceSubscriber is Disposable,
     * so callers can cancel the request with it.
     */
    fun getTalkData(params: MutableMap<String, String>, callback: ICallBack<ResponseBean<TalkDataBean>>): ResourceSubscriber<ResponseBean<TalkDataBean>> =
            request(mService.getTalkData(params), callback)

}
