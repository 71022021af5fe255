/*
 * Declares Retrofit endpoints for order listing, confirmation, creation, deletion, receipt and
 * cancellation, plus Higo store-goods confirm, create, pay and payment-channel calls, each
 * returning an RxJava Flowable. Every method takes all its arguments as a string map, which
 * @QueryMap places in the URL query string, even for POST requests. Each call carries a fixed
 * url_name header: Higo create, pay and channel use vp and omit the /api/v1 prefix, while the
 * others use v. ResponseBean wraps the create, delete, receive, cancel and Higo create, pay and
 * channel results, whereas the list and confirm calls return their beans directly.
 */
package com.quanedex.xiaozhuo.ui.order

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.order.bean.CreateHigoOrderBean
import com.quanedex.xiaozhuo.ui.order.bean.CreateOrderData
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrderChanne
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrderPayBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderConfirmBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderDrinkConfirmBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderListBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Description: 订单api
 */
interface OrderApi {

    /**
     * 订单列表
     */
    @Headers("url_name:v")
    @GET("/api/v1/order/list")
    fun getOrderList(@QueryMap params: Map<String, String>): Flowable<OrderListBean>


    /**
     * Calls the same GET /api/v1/order/list path and returns the same OrderListBean as
     * getOrderList; only the params the caller passes make the two requests differ.
     */
    @Headers("url_name:v")
    @GET("/api/v1/order/list")
    fun getOrderItem(@QueryMap params: Map<String, String>): Flowable<OrderListBean>

    /**
     * 订单确认
     */
    @Headers("url_name:v")
    @POST("/api/v1/goods_order/confirm")
    fun getOrderConfirm(@QueryMap params: Map<String, String>): Flowable<OrderConfirmBean>

    /**
     * 创建订单
     */
    @Headers("url_name:v")
    @POST("/api/v1/order/create")
    fun getOrderCreate(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CreateOrderData>>

    /***

     * 订单确认
     */
    @Headers("url_name:v")
    @POST("/api/v1/drink_order/confirm")
    fun getOrderDrinkConfirm(@QueryMap params: Map<String, String>): Flowable<OrderDrinkConfirmBean>

    /**
     * 删除订单
     */
    @Headers("url_name:v")
    @POST("/api/v1/order/delete")
    fun getDeleteOrder(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * 确认收货
     */
    @Headers("url_name:v")
    @POST("/api/v1/order/receive")
    fun getReceiveOrder(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * 取消订单
     */
    @Headers("url_name:v")
    @POST("/api/v1/order/cancel")
    fun getCancelOrder(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /*************************** Higo订单 **********************************/

    /**
     * 门店 Higo商品确认信息
     */
    @Headers("url_name:v")
    @POST("/api/v1/order/confirm_for_higo")
    fun getHigoOrderConfirm(@QueryMap params: Map<String, String>): Flowable<OrderConfirmBean>


    /**
     * 门店 Higo商品 创建订单 接口
     */
    @Headers("url_name:vp")
    @POST("/order/createNew")
    fun getHigoOrderCreate(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CreateHigoOrderBean>>

    /**
     * 门店 Higo商品 支付接口
     */
    @Headers("url_name:vp")
    @POST("/order_pay/GeneralPayInfo")
    fun getHigoOrderPay(@QueryMap params: Map<String, String>): Flowable<ResponseBean<HigoOrderPayBean>>


    /**
     * 门店 Higo商品 支付通道接口
     */
    @Headers("url_name:vp")
    @POST("/order_pay/GetChannelListNew")
    fun getHigoOrderChanne(@QueryMap params: Map<String, String>): Flowable<ResponseBean<HigoOrderChanne>>

}
