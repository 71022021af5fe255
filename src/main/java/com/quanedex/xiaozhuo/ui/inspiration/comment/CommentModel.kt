/*
 * Wraps CommentApi for callers that work with callbacks rather than streams. Each method passes
 * its map unchanged to the matching CommentApi call. It hands the resulting Flowable and the
 * callback to the inherited request, then returns the ResourceSubscriber it gets back. As an
 * RxJava Disposable, that subscriber lets the caller cancel the call.
 */
package com.quanedex.xiaozhuo.ui.inspiration.comment

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItemData
import io.reactivex.subscribers.ResourceSubscriber

class CommentModel : BaseModelImpl<CommentApi>() {
    /**
     * Gives the base class the CommentApi class object; each method below then uses mService as a
     * CommentApi.
     */
    override fun getService(): Class<CommentApi> = CommentApi::class.java

    fun getCommentByTopicId(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<CommentItemData>>
    ): ResourceSubscriber<ResponseBean<CommentItemData>> {
        return request(mService.getCommentByTopicId(params), callback)
    }

    fun getReplyByCommentId(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<CommentItemData>>
    ): ResourceSubscriber<ResponseBean<CommentItemData>> {
        return request(mService.getReplyByCommentId(params), callback)
    }

    fun createComment(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<Any>>
    ): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.createComment(params), callback)
    }

    fun deleteComment(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<Any>>
    ): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.deleteComment(params), callback)
    }

    /**
     * Returns a plain list of CommentItem rather than the CommentItemData wrapper that the two
     * list queries return.
     */
    fun getInsById(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<List<CommentItem>>>
    ): ResourceSubscriber<ResponseBean<List<CommentItem>>> {
        return request(mService.getInsById(params),callback)
    }
}
