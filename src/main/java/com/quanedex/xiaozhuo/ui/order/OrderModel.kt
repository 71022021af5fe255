/*
 * Exposes each order endpoint of OrderApi as one method. Each method takes a string parameter map
 * and a callback and passes the API call and callback to the base class's request. It returns the
 * resulting ResourceSubscriber, which the caller can dispose to drop the request. Result types
 * differ by endpoint: some are plain beans and others come wrapped in ResponseBean.
 */
package com.quanedex.xiaozhuo.ui.order

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.order.bean.CreateHigoOrderBean
import com.quanedex.xiaozhuo.ui.order.bean.CreateOrderData
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrderChanne
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrderPayBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderConfirmBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderDrinkConfirmBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderListBean

import io.reactivex.subscribers.ResourceSubscriber

class OrderModel: BaseModelImpl<OrderApi>() {
    /**
     * Names OrderApi as the service type whose calls this model issues through mService.
     */
    override fun getService(): Class<OrderApi> {
        return OrderApi::class.java
    }

    /**
     * 获取订单列表
     */
    fun getOrderList(params:Map<String,String>,callback: ICallBack<OrderListBean>): ResourceSubscriber<OrderListBean>{
        return request(mService.getOrderList(params),callback)
    }

    /**
     * 订单确认
     */
    fun getOrderConfirm(params:Map<String,String>,callback: ICallBack<OrderConfirmBean>): ResourceSubscriber<OrderConfirmBean>{
        return request(mService.getOrderConfirm(params),callback)
    }

    /**
     * 创建订单
     */
    fun getOrderCreate(params:Map<String,String>,callback: ICallBack<ResponseBean<CreateOrderData>>): ResourceSubscriber<ResponseBean<CreateOrderData>>{
        return request(mService.getOrderCreate(params),callback)
    }

    /**
     * 获取订单详情
     */
    fun getOrderItem(params:Map<String,String>,callback: ICallBack<OrderListBean>): ResourceSubscriber<OrderListBean>{
        // Returns OrderListBean, the same type as the list call, rather than a
        // ResponseBean-wrapped single item.
        return request(mService.getOrderItem(params),callback)
    }

    /**
     * 删除订单
     */
    fun getDeltetOrder(params:Map<String,String>,callback: ICallBack<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>>{
        // Delete, cancel and receive all yield ResponseBean<Any>, so callers get the response
        // envelope with an untyped payload.
        return request(mService.getDeleteOrder(params),callback)
    }

    /**
     * 取消订单
     */
    fun getCancleOrder(params: Map<String,String>,callback: ICallBack<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>>{
        return request(mService.getCancelOrder(params),callback)
    }

    /**
     * 确认收货
     */
    fun getReceiveOrder(params:Map<String,String>,callback: ICallBack<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>>{
        return request(mService.getReceiveOrder(params),callback)
    }

    /**
     * 订单确认（冰品）
     */
    fun getOrderDrinkConfirm(params:Map<String,String>,callback: ICallBack<OrderDrinkConfirmBean>): ResourceSubscriber<OrderDrinkConfirmBean>{
        return request(mService.getOrderDrinkConfirm(params),callback)
    }

    /**
     * 创建Higo订单
     */
    fun getHigoOrderCreate(params:Map<String,String>,callback: ICallBack<ResponseBean<CreateHigoOrderBean>>): ResourceSubscriber<ResponseBean<CreateHigoOrderBean>>{
        return request(mService.getHigoOrderCreate(params),callback)
    }

    /**
     * Higo订单支付通道
     */
    fun getHigoOrderChanne(params:Map<String,String>,callback: ICallBack<ResponseBean<HigoOrderChanne>>): ResourceSubscriber<ResponseBean<HigoOrderChanne>>{
        return request(mService.getHigoOrderChanne(params),callback)
    }

    /**
     * Higo订单支付
     */
    fun getHigoOrderPay(params:Map<String,String>,callback: ICallBack<ResponseBean<HigoOrderPayBean>>): ResourceSubscriber<ResponseBean<HigoOrderPayBean>>{
        return request(mService.getHigoOrderPay(params),callback)
    }

    /**
     * Reuses OrderConfirmBean, the same unwrapped result type as getOrderConfirm.
     */
    fun getHigoOrderConfirm(params: Map<String, String>, callback: ICallBack<OrderConfirmBean>): ResourceSubscriber<OrderConfirmBean> {
        return request(mService.getHigoOrderConfirm(params),callback)
    }
}
