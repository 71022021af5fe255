/*
 * Binds SessionApi as the service type through getService. Each method passes the matching
 * Flowable from mService, together with the callback, to the base class's request. It returns the
 * resulting ResourceSubscriber, which is a Disposable, so the caller can cancel the call later.
 */
package com.quanedex.xiaozhuo.ui.im.session

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.im.session.bean.SessionBean

import io.reactivex.subscribers.ResourceSubscriber

class SessionModel : BaseModelImpl<SessionApi>() {

    override fun getService(): Class<SessionApi> {
        return SessionApi::class.java
    }

    fun getChatList(params: Map<String, String>,callback: ICallBack.CallBackImpl<SessionBean>): ResourceSubscriber<SessionBean> {
        return request(mService.getChatList(params),callback)
    }

    /**
     * Unlike the other two methods, this one accepts a null callback, so a caller can mark
     * messages read without handling the reply.
     */
    fun updateMessageRead(params: Map<String, String>,callback: ICallBack.CallBackImpl<ResponseBean<Any>>?): ResourceSubscriber<ResponseBean<Any>>{
        return request(mService.updateMessageRead(params),callback)
    }

    // 删除 chat
    fun deleteMessage(params: Map<String, String>,callback: ICallBack.CallBackImpl<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>>{
        return request(mService.deleteMessage(params),callback)
    }

}
