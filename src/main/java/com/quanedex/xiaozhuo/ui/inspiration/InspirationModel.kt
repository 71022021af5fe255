/*
 * Wraps the InspirationApi service calls for feeds, comments, likes, sharing, coins and uploads
 * behind one model class. Every method takes a string-to-string parameter map and a callback. It
 * passes the matching mService call and the callback to the inherited request, then returns the
 * ResourceSubscriber that request gives back. The class keeps no state of its own and no method
 * calls another, so this class imposes no call order. The methods differ only in payload type and
 * in whether the callback is an ICallBack or a CallBackImpl.
 */
package com.quanedex.xiaozhuo.ui.inspiration

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ICallBack.CallBackImpl
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.find.FindHeadBannerBean
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItemData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.ShareResult
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.NewFriendData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.InspirationGetData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.VideoData
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CoinListData
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CollectResultData
import io.reactivex.subscribers.ResourceSubscriber

/**
 * Keep the type argument and the class returned by getService in step, since both name
 * InspirationApi.
 */
class InspirationModel : BaseModelImpl<InspirationApi>() {

    /**
     * Gives the base class the fixed InspirationApi class object. The same constant is returned on
     * every call.
     */
    override fun getService(): Class<InspirationApi> {
        return InspirationApi::class.java
    }

    /**
     * The map is passed straight on without any key checks, so supplying the keys the endpoint
     * needs is up to the caller. The returned ResourceSubscriber is Disposable, so a caller that
     * keeps it can call dispose() to stop waiting on the request.
     */
    fun getCreateImage(params: Map<String,String>, callBack: CallBackImpl<ResponseBean<InspirationGetData>>): ResourceSubscriber<ResponseBean<InspirationGetData>> {
        return request(mService.getCreateImage(params), callBack)
    }

    fun createFeed(params: Map<String,String>, callBack: CallBackImpl<ResponseBean<CreateFeedBean>>): ResourceSubscriber<ResponseBean<CreateFeedBean>> {
        return request(mService.createFeed(params), callBack)
    }

    /**
     * The payload is typed Any, unlike getQiniuImageToken's String, so code reading this token
     * must inspect or cast it itself.
     */
    fun getQiNiuToken(params: Map<String,String>, callBack: CallBackImpl<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.getQiNiuToken(params), callBack)
    }

    /**
     * Nothing here ties this call to the token calls, so any upload sequence is enforced by
     * callers alone.
     */
    fun uploadFinish(params: Map<String, String>, callBack: CallBackImpl<ResponseBean<VideoData>>): ResourceSubscriber<ResponseBean<VideoData>> {
       return request(mService.uploadFinish(params),callBack)
    }

    fun getFeed(params: Map<String,String>, callBack: CallBackImpl<ResponseBean<InspirationFeedData>>): ResourceSubscriber<ResponseBean<InspirationFeedData>> {
        return request(mService.getFeed(params),callBack)
    }

    /**
     * This method spells Qiniu while the service method spells QiNiu, so search for both spellings
     * when tracing the call.
     */
    fun getQiniuImageToken(params: Map<String, String>, callBack: CallBackImpl<ResponseBean<String>>): ResourceSubscriber<ResponseBean<String>> {
        return request(mService.getQiNiuImageToken(params),callBack)
    }

    /**
     * Forwards to mService.getImageId rather than to a service method named after this wrapper.
     * Like getQiNiuToken, it yields an untyped Any payload.
     */
    fun getQiniuImageId(params: Map<String, String>, callBack: CallBackImpl<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.getImageId(params),callBack)
    }

    /**
     * The response type here is the bare FindHeadBannerBean, not a ResponseBean wrapper.
     */
    fun getHeadBanner(params: Map<String, String>, callback: ICallBack<FindHeadBannerBean>): ResourceSubscriber<FindHeadBannerBean> {
        // Forwards to mService.getHeadBannerData, whose name differs from this wrapper's.
        return request(mService.getHeadBannerData(params),callback)
    }

    /**
     * The methods from here to likeCreate take a plain ICallBack.
     */
    fun getCommentByTopicId(params: Map<String, String>, callback: ICallBack<ResponseBean<CommentItemData>>): ResourceSubscriber<ResponseBean<CommentItemData>> {
        // Shares the CommentItemData payload with getReplyByCommentId, so the same handling code
        // can serve results from both calls.
        return request(mService.getCommentByTopicId(params),callback)
    }

    fun getReplyByCommentId(params: Map<String, String>, callback: ICallBack<ResponseBean<CommentItemData>>): ResourceSubscriber<ResponseBean<CommentItemData>> {
        return request(mService.getReplyByCommentId(params),callback)
    }

    fun createComment(params: Map<String, String>, callback: ICallBack<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.createComment(params),callback)
    }

    fun getInsDetail(params: Map<String, String>, callback: ICallBack<ResponseBean<InspirationDetailData>>): ResourceSubscriber<ResponseBean<InspirationDetailData>> {
        return request(mService.getInsDetail(params),callback)
    }

    /**
     * Its payload is a plain List<CommentItem>.
     */
    fun getInsById(params: Map<String, String>, callback: ICallBack<ResponseBean<List<CommentItem>>>): ResourceSubscriber<ResponseBean<List<CommentItem>>> {
        return request(mService.getInsById(params),callback)
    }

    fun deleteComment(params: Map<String, String>, callback: ICallBack<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.deleteComment(params),callback)
    }

    /**
     * Like createComment and deleteComment, the Any payload gives callers no typed fields back.
     */
    fun likeCreate(params : Map<String, String>,callback: ICallBack<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.likeCreate(params),callback)
    }

    /**
     * From here on the methods take CallBackImpl again.
     */
    fun deleteIns(params : Map<String, String>,callback: CallBackImpl<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.deleteIns(params), callback)
    }

    fun addShareNum(params : Map<String, String>, callback: CallBackImpl<ResponseBean<ShareResult>>): ResourceSubscriber<ResponseBean<ShareResult>> {
        return request(mService.addShareNum(params), callback)
    }

    fun shareCallback(params: Map<String, String>, callback: CallBackImpl<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.shareCallback(params), callback)
    }

    fun getInsCoins(params: Map<String, String>, callback: CallBackImpl<ResponseBean<CoinListData>>): ResourceSubscriber<ResponseBean<CoinListData>> {
        // Both this call and collectInsCoin reuse payload classes from the mineprofile package.
        // Changing CoinListData or CollectResultData therefore affects these calls too.
        return request(mService.getInsCoins(params), callback)
    }

    fun collectInsCoin(params: Map<String, String>, callback: CallBackImpl<ResponseBean<CollectResultData>>): ResourceSubscriber<ResponseBean<CollectResultData>> {
        return request(mService.collectInsCoin(params), callback)
    }

    fun getNewFriend(params: Map<String, String>, callback: CallBackImpl<ResponseBean<NewFriendData>>): ResourceSubscriber<ResponseBean<NewFriendData>> {
        return request(mService.getNewFriend(params), callback)
    }

    fun requestBlock(params: Map<String, String>, callBack: CallBackImpl<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        // The parameter is spelled callBack as in the first methods, while its neighbours use
        // callback; the forwarding is identical.
        return request(mService.requestBlock(params),callBack)
    }
}
