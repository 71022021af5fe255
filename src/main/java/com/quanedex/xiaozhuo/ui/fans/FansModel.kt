/*
 * Adapts FansApi for callers. getService hands the FansApi class to BaseModelImpl. Each method
 * passes the matching Flowable, with the caller's callback, to the inherited request and returns
 * the resulting ResourceSubscriber.
 */
package com.quanedex.xiaozhuo.ui.fans

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.ui.search.SearchBean

import io.reactivex.subscribers.ResourceSubscriber

class FansModel : BaseModelImpl<FansApi>() {
    override fun getService(): Class<FansApi> {
        return FansApi::class.java
    }

    /**
     * 获取数据
     */
    fun getFansData(params: Map<String, String>, callback: ICallBack<ResponseBean<SearchBean>>): ResourceSubscriber<ResponseBean<SearchBean>> {
        // mService!! throws a NullPointerException if the base class has not set the service yet,
        // and the other two methods behave the same way.
        return request(mService!!.getFansData(params), callback)
    }

    /**
     * 关注或取消关注
     */
    fun handleFollow(params: Map<String, String>, callback: ICallBack<FollowBean>): ResourceSubscriber<FollowBean> {
        return request(mService!!.handleFollow(params), callback)
    }

    /**
     * 获取关注状态
     */
    fun getFollowStatus(params: Map<String, String>, callback: ICallBack<FollowBean>): ResourceSubscriber<FollowBean> {
        return request(mService!!.getFollowStatus(params), callback)
    }
}
