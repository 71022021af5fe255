/*
 * Connects UserListApi to the shared model base class. getService hands the base class the
 * UserListApi class, and mService supplies the calls. Each method passes the endpoint's Flowable
 * and the caller's callback to the inherited request and returns the resulting ResourceSubscriber.
 */
package com.quanedex.xiaozhuo.userlist

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.ui.search.SearchBean

import io.reactivex.subscribers.ResourceSubscriber

class UserListModel : BaseModelImpl<UserListApi>() {

    override fun getService(): Class<UserListApi> {
        return UserListApi::class.java
    }

    //获取用户列表
    fun getUserData(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<SearchBean>>
    ): ResourceSubscriber<ResponseBean<SearchBean>> {
        return request(mService.getUserData(params), callback)
    }

    //handleFollow
    fun handleFollow(
        params: Map<String, String>,
        callback: ICallBack<FollowBean>
    ): ResourceSubscriber<FollowBean> {
        return request(mService.handleFollow(params), callback)
    }
}
