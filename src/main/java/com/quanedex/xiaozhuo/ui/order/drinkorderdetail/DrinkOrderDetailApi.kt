/*
 * Declares Retrofit calls that fetch a drink order's detail and cancel it, delete it or confirm
 * its receipt. Each call returns an RxJava Flowable wrapping a ResponseBean: DrinkOrderDetailData
 * for detail, Boolean for cancel, and Int for delete and receive.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Every method carries the url_name:v header. Even the POST calls send their map entries as URL
 * query parameters, not as a body.
 */
interface DrinkOrderDetailApi {

    /**
     * 订单详情
     */
    @GET("/api/v1/order/detail")
    @Headers("url_name:v")
    fun getOrderDetail(@QueryMap map: Map<String, String?>)
            : Flowable<ResponseBean<DrinkOrderDetailData>>

    /**
     * 取消订单
     */
    @POST("/api/v1/order/cancel")
    @Headers("url_name:v")
    fun cancelOrder(@QueryMap map: Map<String, String?>)
            : Flowable<ResponseBean<Boolean>>

    /**
     * 删除订单
     */
    @POST("/api/v1/order/delete")
    @Headers("url_name:v")
    fun deleteOrder(@QueryMap map: Map<String, String?>)
            : Flowable<ResponseBean<Int>>

    /**
     * 确认收货
     */
    @POST("/api/v1/order/receive")
    @Headers("url_name:v")
    fun confirmReceive(@QueryMap map: Map<String, String?>)
            : Flowable<ResponseBean<Int>>

}
