/*
 * Wraps VisitorApi calls in the base request helper, which joins each API call with a callback and
 * returns a ResourceSubscriber. getService tells the base class which API interface mService
 * implements. The returned subscriber lets the caller dispose of a request that is still running.
 */
package com.quanedex.xiaozhuo.ui.visitor

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.friendrequest.RelationStatus

import io.reactivex.subscribers.ResourceSubscriber

class VisitorListModel : BaseModelImpl<VisitorApi>() {
    override fun getService(): Class<VisitorApi> {
        return VisitorApi::class.java
    }

    fun getVisitorList(params: Map<String, String>, callBack: ICallBack.CallBackImpl<VisitorBean>): ResourceSubscriber<VisitorBean> {
        return request(mService.getVisitor(params), callBack)
    }

    fun applyFriend(params: Map<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<RelationStatus>>): ResourceSubscriber<ResponseBean<RelationStatus>> {
        return request(mService.applyFriend(params), callBack)
    }
}
