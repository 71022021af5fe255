/*
 * Routes the three friend-request network calls through the inherited request helper. Each method
 * takes the caller's parameter map, builds the call on mService and pairs it with the callback. It
 * returns the ResourceSubscriber, which the caller can keep and dispose to stop the request.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.returnbean.FriendStatus

import io.reactivex.subscribers.ResourceSubscriber

class FriendRequestListModel : BaseModelImpl<FriendRequestApi>() {
    /**
     * Gives the base class the FriendRequestApi class, whose calls mService provides to the
     * methods below.
     */
    override fun getService(): Class<FriendRequestApi> {
        return FriendRequestApi::class.java
    }

    fun getFriendRequestList(params: MutableMap<String, String>, callBack: ICallBack.CallBackImpl<FriendRequestBean>): ResourceSubscriber<FriendRequestBean> {
        return request(mService.getFriendRequest(params), callBack)
    }

    /**
     * The callback receives the RelationStatus wrapped in a ResponseBean.
     */
    fun agreeFriend(params: MutableMap<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<RelationStatus>>): ResourceSubscriber<ResponseBean<RelationStatus>> {
        return request(mService.agreeFriend(params), callBack)
    }

    fun getFriendStatus(params: MutableMap<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<FriendStatus>>): ResourceSubscriber<ResponseBean<FriendStatus>> {
        return request(mService.getFriendStatus(params), callBack)
    }

}
