/*
 * Wraps OrderDetailApi calls for the order detail screen. Each method hands its Flowable and
 * callback to the inherited request helper and returns the ResourceSubscriber that the helper
 * gives back. The four order actions choose between the two endpoint families by orderFromType, so
 * callers pass the same params map either way. The payment calls take no type and always hit one
 * fixed endpoint.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrdetPayBean

import io.reactivex.subscribers.ResourceSubscriber

// orderFromType 0 selects the Higo endpoints
class OrderDetailModel : BaseModelImpl<OrderDetailApi>() {
    /**
     * Supplies the interface class that this model's base type is parameterised with.
     */
    override fun getService(): Class<OrderDetailApi> {
        return OrderDetailApi::class.java
    }

    fun getOrderDetail(
        orderFromType: Int,
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<OrderDetailData>>
    ): ResourceSubscriber<ResponseBean<OrderDetailData>> {
        // Any value other than 0, including negatives, falls to the else branch; e.g. 0 sends GET
        // /api/v1/order/detail_for_higo, while 1 or 2 sends GET /api/v1/order/detail.
        return request(
            if (orderFromType == 0) {
                mService.getOrderDetailHigo(params)
            } else {
                mService.getOrderDetail(params)
            }, callback
        )
    }

    fun confirmReceive(
        orderFromType: Int,
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<Int>>
    ): ResourceSubscriber<ResponseBean<Int>> {
        // For confirming receipt, 0 posts to /order/gotit under header vp rather than to
        // /api/v1/order/receive.
        return request(
            if (orderFromType == 0) {
                mService.confirmReceiveHigo(params)
            } else {
                mService.confirmReceive(params)
            }, callback
        )
    }

    fun cancelOrder(
        orderFromType: Int,
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<Boolean>>
    ): ResourceSubscriber<ResponseBean<Boolean>> {
        return request(
            if (orderFromType == 0) {
                mService.cancelOrderHigo(params)
            } else {
                mService.cancelOrder(params)
            }, callback
        )
    }

    fun deleteOrder(
        orderFromType: Int,
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<Int>>
    ): ResourceSubscriber<ResponseBean<Int>> {
        return request(
            if (orderFromType == 0) {
                mService.deleteOrderHigo(params)
            } else {
                mService.deleteOrder(params)
            }, callback
        )
    }

    /**
     * Always uses the /api/v1 order_pay endpoint; the Higo counterpart is the separate
     * getHigoOrderNo, not an orderFromType branch.
     */
    fun getOrderNo(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<OrderNoData>>
    ): ResourceSubscriber<ResponseBean<OrderNoData>> {
        return request(mService.getOrderNo(params), callback)
    }

    fun getPayMode(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<PayModeData>>
    ): ResourceSubscriber<ResponseBean<PayModeData>> {
        return request(mService.getPayMode(params), callback)
    }

    fun getPayInfo(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<PayData>>
    ): ResourceSubscriber<ResponseBean<PayData>> {
        return request(mService.getPayInfo(params), callback)
    }

    /**
     * Posts to /order_pay/orderPay under header vp with no orderFromType check, so callers must
     * choose this method themselves.
     */
    fun getHigoOrderNo(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<HigoOrdetPayBean>>
    ): ResourceSubscriber<ResponseBean<HigoOrdetPayBean>> {
        return request(mService.getHigoOrderNo(params), callback)
    }

}
