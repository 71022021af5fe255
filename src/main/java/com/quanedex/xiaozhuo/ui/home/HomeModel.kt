/*
 * Turns home-screen, feed, comment, like and Hi-five requests into subscriptions. Each method
 * takes a flat string map of request parameters and calls the HomeApi method of the same name on
 * mService. It passes the resulting stream and the caller's callback to the inherited request(),
 * and returns that call's ResourceSubscriber so the caller can hold or dispose of it. No method
 * keeps state of its own; the only shared state is mService, which the base class holds and each
 * call dereferences with !!, so every method throws if it is still null.
 */
package com.quanedex.xiaozhuo.ui.home

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.find.FindLikeBean
import com.quanedex.xiaozhuo.ui.freeadmission.SpecialIdetityBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.CreateHiFiveBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveDialogBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveUserBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeArticleBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeVideoFeedBean
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItemData

import io.reactivex.subscribers.ResourceSubscriber

/**
 * Typed on HomeApi, so mService is a HomeApi and each wrapper stays a one-line pass-through;
 * adding an endpoint means declaring it on HomeApi and adding a matching wrapper here.
 */
class HomeModel : BaseModelImpl<HomeApi>() {
    /**
     * Supplies the HomeApi class object that the base class's getService contract asks for.
     */
    override fun getService(): Class<HomeApi> {
        return HomeApi::class.java
    }

    fun getHomeData(params: Map<String, String>, callback: ICallBack<HomeBean>)
            : ResourceSubscriber<HomeBean> {
        // The response arrives as a bare HomeBean, unlike the comment and Hi-five calls below,
        // whose payloads come wrapped in ResponseBean.
        return request(mService!!.getHomeData(params), callback)
    }

    fun getHomeAccountData(params: Map<String, String>, callback: ICallBack<HomeAccountBean>)
            : ResourceSubscriber<HomeAccountBean> {
        return request(mService!!.getHomeAccountData(params), callback)
    }

    fun getHomeRollNoticeData(params: Map<String, String>, callback: ICallBack<HomeRollNoticeBean>)
            : ResourceSubscriber<HomeRollNoticeBean> {
        return request(mService!!.getHomeRollNoticeData(params), callback)
    }

    fun getQrcodeData(params: Map<String, String>, callback: ICallBack<QrcodeBean>)
            : ResourceSubscriber<QrcodeBean> {
        return request(mService!!.getQrcodeData(params), callback)
    }

    fun getArticleData(params: Map<String, String>, callback: ICallBack<HomeArticleBean>)
            : ResourceSubscriber<HomeArticleBean> {
        return request(mService!!.getArticleData(params), callback)
    }

    fun getHomeFeedData(params: Map<String, String>, callback: ICallBack<HomeVideoFeedBean>)
            : ResourceSubscriber<HomeVideoFeedBean> {
        return request(mService!!.getHomeFeedData(params), callback)
    }
    /**
     * Every parameter value must already be a String, since the map type admits nothing else, so
     * numbers are converted by the caller before the call.
     */
    fun getCommentData(params: Map<String, String>, callback: ICallBack<ResponseBean<CommentBean>>)
            : ResourceSubscriber<ResponseBean<CommentBean>> {
        return request(mService!!.getCommentData(params), callback)
    }

    fun getFindLikeData(params: Map<String, String>, callback: ICallBack<FindLikeBean>)
            : ResourceSubscriber<FindLikeBean> {
        return request(mService!!.getFindLikeData(params), callback)
    }

    fun getCommentByTopicId(params: Map<String, String>, callback: ICallBack<ResponseBean<CommentItemData>>)
            : ResourceSubscriber<ResponseBean<CommentItemData>> {
        return request(mService!!.getCommentByTopicId(params), callback)
    }

    fun getReplyByCommentId(params: Map<String, String>, callback: ICallBack<ResponseBean<CommentItemData>>)
            : ResourceSubscriber<ResponseBean<CommentItemData>> {
        return request(mService!!.getReplyByCommentId(params), callback)
    }

    /**
     * This call, deleteComment, likeCreate and updateHiFive type the payload as Any, so callers
     * get the ResponseBean envelope with an untyped body.
     */
    fun createComment(params: Map<String, String>, callback: ICallBack<ResponseBean<Any>>)
            : ResourceSubscriber<ResponseBean<Any>> {
        return request(mService!!.createComment(params), callback)
    }

    /**
     * Uses the fully qualified CommentItem from the inspiration detail package, which is not the
     * CommentItem that HomeRollNoticeAnim in this package uses.
     */
    fun getInsById(params: Map<String, String>, callback: ICallBack<ResponseBean<List<com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem>>>)
            : ResourceSubscriber<ResponseBean<List<com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem>>> {
        return request(mService!!.getInsById(params), callback)
    }

    fun deleteComment( params: Map<String, String>,callback: ICallBack<ResponseBean<Any>>)
            : ResourceSubscriber<ResponseBean<Any>> {
        return request(mService!!.deleteComment(params), callback)
    }

    /**
     * 点赞接口
     */
    fun likeCreate(params: Map<String, String>, callback: ICallBack<ResponseBean<Any>>)
            : ResourceSubscriber<ResponseBean<Any>> {
        return request(mService!!.likeCreate(params), callback)
    }

    /**
     * 获取Hi接口
     */
    fun getHiFiveData(params: Map<String, String>, callback: ICallBack<ResponseBean<HiFiveDialogBean>>)
            : ResourceSubscriber<ResponseBean<HiFiveDialogBean>> {
        return request(mService!!.getHiFiveData(params), callback)
    }

    fun getHiFiveUserData(params: Map<String, String>, callback: ICallBack<ResponseBean<HiFiveUserBean>>)
            : ResourceSubscriber<ResponseBean<HiFiveUserBean>> {
        return request(mService!!.getHiFiveUserData(params), callback)
    }

    fun updateHiFive(params: Map<String, String>, callback: ICallBack<ResponseBean<Any>>)
            : ResourceSubscriber<ResponseBean<Any>> {
        return request(mService!!.updateHiFive(params), callback)
    }

    /**
     * Takes a nullable CallBackImpl rather than an ICallBack and hands it to request() unchanged,
     * null included, as requestFeedWatch does too.
     */
    fun sendHiFive(params: Map<String, String>, callback: ICallBack.CallBackImpl<ResponseBean<CreateHiFiveBean>>?)
            : ResourceSubscriber<ResponseBean<CreateHiFiveBean>> {
        return request(mService!!.sendHiFive(params), callback)
    }

    fun requestFeedWatch(params: Map<String, String>, callback: ICallBack.CallBackImpl<ResponseBean<Any>>?)
            : ResourceSubscriber<ResponseBean<Any>> {
        return request(mService!!.requestFeedWatch(params), callback)
    }

    /**
     * getEventAlert and getAlertReport require a non-null CallBackImpl; the alert payload arrives
     * as SpecialIdetityBean.
     */
    fun getEventAlert(params: Map<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<SpecialIdetityBean>>)
            : ResourceSubscriber<ResponseBean<SpecialIdetityBean>> {
        return request(mService!!.getEventAlert(params), callBack)
    }

    fun getAlertReport(params: Map<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<Any>>)
            : ResourceSubscriber<ResponseBean<Any>> {
        return request(mService!!.getAlertReport(params), callBack)
    }

}
