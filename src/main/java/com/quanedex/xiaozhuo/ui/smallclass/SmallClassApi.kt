/*
 * Declares the Retrofit endpoints for the small-class screens: page index, phase detail, pay mode
 * and order creation. Each endpoint takes its query parameters as a string map and sends the same
 * url_name header. Each returns an RxJava Flowable of a ResponseBean.
 */
package com.quanedex.xiaozhuo.ui.smallclass

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.order.orderdetail.PayModeData

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface SmallClassApi {

    /**
     * Returns the ClassListBean shape that InitPageObserver reads.
     */
    @GET("/api/v1/small_class/index")
    @Headers("url_name:v")
    fun getSmallClassData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<ClassListBean>>


    /**
     * Returns phase detail as a SmallClassDetailBean.
     */
    @GET("/api/v1/small_class_phase/detail")
    @Headers("url_name:v")
    fun getSmallClassDetailData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<SmallClassDetailBean>>


    //获取支付方式
    @GET("/api/v1/small_class_order/get_small_class_pay_mode")
    @Headers("url_name:v")
    fun getSmallClassPayMode(@QueryMap params: Map<String, String>): Flowable<ResponseBean<PayModeData>>

    //创建订单
    @POST("/api/v1/small_class_order/small_class_create_order")
    @Headers("url_name:v")
    fun getSmallClasscreateOrder(@QueryMap params: Map<String, String>): Flowable<ResponseBean<SmallClassCreateOrder>>


}
