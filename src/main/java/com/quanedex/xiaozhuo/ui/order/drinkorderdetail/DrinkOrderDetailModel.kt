/*
 * Wraps four order endpoints of DrinkOrderDetailApi: detail, confirm receipt, cancel and delete.
 * Each method puts the caller's parameter map into the matching service call and passes that call
 * and the callback to the inherited request. It returns the ResourceSubscriber so the caller can
 * keep or dispose of it. Detail responses carry DrinkOrderDetailData, cancel carries a Boolean,
 * and confirm and delete carry an Int.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.subscribers.ResourceSubscriber

class DrinkOrderDetailModel : BaseModelImpl<DrinkOrderDetailApi>() {

    /**
     * Gives the API interface type, which matches the type argument passed to BaseModelImpl.
     */
    override fun getService(): Class<DrinkOrderDetailApi> {
        return DrinkOrderDetailApi::class.java
    }

    fun getOrderDetail(
        params: MutableMap<String, String>,
        callback: ICallBack<ResponseBean<DrinkOrderDetailData>>
    ): ResourceSubscriber<ResponseBean<DrinkOrderDetailData>> {
        return request(mService.getOrderDetail(params), callback)
    }

    fun confirmReceive(
        params: MutableMap<String, String>,
        callback: ICallBack<ResponseBean<Int>>
    ): ResourceSubscriber<ResponseBean<Int>> {
        return request(mService.confirmReceive(params), callback)
    }


    fun cancelOrder(
        params: MutableMap<String, String>,
        callback: ICallBack<ResponseBean<Boolean>>
    ): ResourceSubscriber<ResponseBean<Boolean>> {
        return request(mService.cancelOrder(params), callback)
    }

    fun deleteOrder(
        params: MutableMap<String, String>,
        callback: ICallBack<ResponseBean<Int>>
    ): ResourceSubscriber<ResponseBean<Int>> {
        return request(mService.deleteOrder(params), callback)
    }


}
