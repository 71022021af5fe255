/*
 * Declares the Retrofit endpoints for the gift dialog: a paged gift list, the pay modes for a
 * batch, order creation and a list of unreceived gifts. Every method sends its map as query
 * parameters and returns an RxJava Flowable wrapping a ResponseBean.
 */
package com.quanedex.xiaozhuo.ui.gift

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface GiftListDialogApi {

    @GET("/api/v1/exchange_coupon/gift_list_select")
    @Headers("url_name:v")
    fun getGiftList(@QueryMap params: MutableMap<String,String>): Flowable<ResponseBean<GiftData>>

    @GET("/api/v1/exchange_coupon/gift_pay_mode")
    @Headers("url_name:v")
    fun getGiftPayMode(@QueryMap params: MutableMap<String,String>): Flowable<ResponseBean<PayModeData>>

    @POST("/api/v1/exchange_coupon/gift_create_order")
    @Headers("url_name:v")
    fun createOrder(@QueryMap params: MutableMap<String, String>):Flowable<ResponseBean<PayData>>

    /**
     * With no leading slash, Retrofit resolves this path relative to the base URL, while the
     * absolute paths above replace the whole path.
     */
    @GET("get_gift_list")
    @Headers("url_name:im")
    fun unReceivedGiftList(@QueryMap params: MutableMap<String,String>): Flowable<ResponseBean<MsgGiftData>>
}
