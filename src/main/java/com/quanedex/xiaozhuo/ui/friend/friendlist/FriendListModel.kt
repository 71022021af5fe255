/*
 * Connects FriendListApi to BaseModelImpl: getService gives it the interface class, and
 * getFriendList runs the request with a callback.
 */
package com.quanedex.xiaozhuo.ui.friend.friendlist

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack

import io.reactivex.subscribers.ResourceSubscriber

class FriendListModel : BaseModelImpl<FriendListApi>() {
    override fun getService(): Class<FriendListApi> {
        return FriendListApi::class.java
    }

    /**
     * The ResourceSubscriber is returned so the caller can dispose it and cancel a request that is
     * still running.
     */
    fun getFriendList(params: Map<String, String>, callBack: ICallBack.CallBackImpl<FriendBean>): ResourceSubscriber<FriendBean> {
        return request(mService.getFriendList(params), callBack)
    }
}
