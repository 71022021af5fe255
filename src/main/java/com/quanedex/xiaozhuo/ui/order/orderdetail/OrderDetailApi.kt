/*
 * Declares the Retrofit endpoints for the order detail screen: fetching an order, cancelling it,
 * confirming receipt, deleting it, and obtaining payment data. Most actions come in pairs. One
 * endpoint sits under /api/v1 and is tagged with the url_name header v. The Higo variant uses a
 * shorter path and is tagged vp. Each call takes its arguments as a string map and returns a
 * Flowable of a ResponseBean that wraps the result type.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrdetPayBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface OrderDetailApi {
    @POST("/api/v1/order/cancel")
    @Headers("url_name:v")
    fun cancelOrder(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Boolean>>

    @POST("/order/cancel")
    @Headers("url_name:vp")
    fun cancelOrderHigo(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Boolean>>

    @POST("/api/v1/order/receive")
    @Headers("url_name:v")
    fun confirmReceive(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Int>>

    @POST("/order/gotit")
    @Headers("url_name:vp")
    fun confirmReceiveHigo(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Int>>

    @POST("/api/v1/order/delete")
    @Headers("url_name:v")
    fun deleteOrder(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Int>>

    @POST("/order/delete")
    @Headers("url_name:vp")
    fun deleteOrderHigo(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Int>>

    @POST("/order_pay/orderPay")
    @Headers("url_name:vp")
    fun getHigoOrderNo(@QueryMap params: Map<String, String>): Flowable<ResponseBean<HigoOrdetPayBean>>

    @GET("/api/v1/order/detail")
    @Headers("url_name:v")
    fun getOrderDetail(@QueryMap params: Map<String, String>): Flowable<ResponseBean<OrderDetailData>>

    /**
     * Unlike the other Higo variants, the Higo detail call stays under /api/v1 with header v.
     */
    @GET("/api/v1/order/detail_for_higo")
    @Headers("url_name:v")
    fun getOrderDetailHigo(@QueryMap params: Map<String, String>): Flowable<ResponseBean<OrderDetailData>>

    @POST("/api/v1/order/order_pay")
    @Headers("url_name:v")
    fun getOrderNo(@QueryMap params: Map<String, String>): Flowable<ResponseBean<OrderNoData>>

    @POST("/api/v1/order/get_pay_mode")
    @Headers("url_name:v")
    fun getPayMode(@QueryMap params: Map<String, String>): Flowable<ResponseBean<PayModeData>>

    @POST("/api/v1/order/general_pay_info")
    @Headers("url_name:v")
    fun getPayInfo(@QueryMap params: Map<String, String>): Flowable<ResponseBean<PayData>>

}
