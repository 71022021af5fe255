/*
 * Wraps each PushApi endpoint in a method that passes the Retrofit Flowable and a callback to the
 * inherited request helper. Each method returns the ResourceSubscriber that helper produces, so a
 * caller can keep it to dispose of the request. getService names PushApi as the service type, and
 * every method calls through the inherited mService.
 */
package com.quanedex.xiaozhuo.utils.xg

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.subscribers.ResourceSubscriber

class PushModel : BaseModelImpl<PushApi>() {
    override fun getService(): Class<PushApi> {
        return PushApi::class.java
    }

    fun getDeviceId(params: Map<String, String>, callback: ICallBack.CallBackImpl<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.getDeviceId(params), callback)
    }

    /**
     * The callback is nullable here and in pushReport, so callers that ignore the result can pass
     * null. getDeviceId and getUploadEnabledStatus require a callback.
     */
    fun getUpdateDeviceToken(params: Map<String, String>, callback: ICallBack.CallBackImpl<ResponseBean<Any>>?): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.updateDeviceToken(params), callback)
    }

    fun getUploadEnabledStatus(params: Map<String, String>, callback: ICallBack.CallBackImpl<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.uploadEnabledStatus(params), callback)
    }

    fun pushReport(params: Map<String, String>, callback: ICallBack.CallBackImpl<ResponseBean<Any>>?): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.pushReport(params), callback)
    }
}
