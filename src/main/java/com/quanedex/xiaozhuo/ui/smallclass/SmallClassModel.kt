/*
 * Gives access to the small-class endpoints: list, phase detail, payment modes and order creation.
 * Each method passes its parameter map to the matching mService call. It hands the resulting
 * stream and the caller's callback to the inherited request helper. It returns the RxJava
 * ResourceSubscriber, a Disposable the caller can use to cancel.
 */
package com.quanedex.xiaozhuo.ui.smallclass

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.order.orderdetail.PayModeData
import io.reactivex.subscribers.ResourceSubscriber

class SmallClassModel : BaseModelImpl<SmallClassApi>() {
    /**
     * Supplies the interface class the base class uses to provide mService.
     */
    override fun getService(): java.lang.Class<SmallClassApi> {
        return SmallClassApi::class.java
    }

    /**
     * Only this call takes a MutableMap; the other three accept a read-only Map.
     */
    fun getSmallClassData(
        params: MutableMap<String, String>,
        callback: ICallBack<ResponseBean<ClassListBean>>
    ): ResourceSubscriber<ResponseBean<ClassListBean>> =
        request(mService.getSmallClassData(params), callback)

    fun getSmallClassDetailData(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<SmallClassDetailBean>>
    ): ResourceSubscriber<ResponseBean<SmallClassDetailBean>> =
        request(mService.getSmallClassDetailData(params), callback)

    fun getSmallClassPayMode(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<PayModeData>>
    ): ResourceSubscriber<ResponseBean<PayModeData>> =
        request(mService.getSmallClassPayMode(params), callback)

    fun getSmallClasscreateOrder(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<SmallClassCreateOrder>>
    ): ResourceSubscriber<ResponseBean<SmallClassCreateOrder>> =
        request(mService.getSmallClasscreateOrder(params), callback)
}
