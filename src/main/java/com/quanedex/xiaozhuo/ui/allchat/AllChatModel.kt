/*
 * Data-layer class that exposes the comment-list request. It hands the Retrofit call to the
 * inherited request helper with the caller's callback.
 */
package com.quanedex.xiaozhuo.ui.allchat

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.home.CommentBean

import io.reactivex.subscribers.ResourceSubscriber

class AllChatModel : BaseModelImpl<AllChatApi>() {

    /**
     * Gives the base class the AllChatApi interface that mService is expected to implement.
     */
    override fun getService() = AllChatApi::class.java

    /**
     * The returned ResourceSubscriber is Disposable, so the caller can keep it and cancel the
     * request.
     */
    fun getTopicNotifyList(params: Map<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<CommentBean>>): ResourceSubscriber<ResponseBean<CommentBean>> {
        return request(mService.getCommentData(params), callBack)
    }
}
