/*
 * Wraps the IMClockApi calls. Each Flowable goes to the base class request together with the
 * caller's callback, and the resulting ResourceSubscriber is returned. IMClock.syncTime uses
 * getTimeStamp.
 */
package com.quanedex.xiaozhuo.ui.im.util

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.subscribers.ResourceSubscriber

class IMClockModel : BaseModelImpl<IMClockApi>() {

    /**
     * Names the Retrofit interface the base class builds as mService.
     */
    override fun getService(): Class<IMClockApi> {
        return IMClockApi::class.java
    }

    fun getWebSocketConf(callback: ICallBack<ResponseBean<WebSocketConfData>>): ResourceSubscriber<ResponseBean<WebSocketConfData>> {
        return request(mService.getConf(), callback)
    }


    fun getTimeStamp(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<String>>
    ): ResourceSubscriber<ResponseBean<String>> {
        return request(mService.getTimeStamp(params), callback)
    }
}
