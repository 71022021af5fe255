/*
 * Exposes each GiftListDialogApi endpoint as a method that passes the Flowable from mService,
 * together with the caller's callback, to the base class's request helper. The method returns the
 * ResourceSubscriber that request produces. The view model hands that subscriber to makeRequest.
 */
package com.quanedex.xiaozhuo.ui.gift

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.subscribers.ResourceSubscriber

class GiftListDialogModel : BaseModelImpl<GiftListDialogApi>(){

    /**
     * Returns the API interface type. Every method below calls an endpoint on mService, which is
     * typed by this interface.
     */
    override fun getService(): Class<GiftListDialogApi> = GiftListDialogApi::class.java

    /**
     * The returned ResourceSubscriber is a Disposable, so the caller can cancel the call; the view
     * model passes it straight to makeRequest.
     */
    fun getGiftList(params: MutableMap<String, String>,callback: ICallBack.CallBackImpl<ResponseBean<GiftData>>) : ResourceSubscriber<ResponseBean<GiftData>> = request(mService.getGiftList(params), callback)

    fun getPayMode(params: MutableMap<String, String>,callback: ICallBack.CallBackImpl<ResponseBean<PayModeData>>) : ResourceSubscriber<ResponseBean<PayModeData>> = request(mService.getGiftPayMode(params), callback)

    fun createOrder(params: MutableMap<String, String>,callback: ICallBack.CallBackImpl<ResponseBean<PayData>>) : ResourceSubscriber<ResponseBean<PayData>> = request(mService.createOrder(params), callback)

    fun getUnReceivedGiftList(params: MutableMap<String, String>,callback: ICallBack.CallBackImpl<ResponseBean<MsgGiftData>>) : ResourceSubscriber<ResponseBean<MsgGiftData>> = request(mService.unReceivedGiftList(params),callback)
}
