/*
 * Declares the Retrofit endpoints for member recharge: placing an order, reading the recharge mode
 * and reading the success info. Each takes its parameters as a query map and returns a Flowable of
 * ResponseBean.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.payresult.PayResultData

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface PayDialogApi {
    /**
     * Every endpoint here carries the same url_name header.
     */
    @Headers("url_name:v")
    @POST("api/v1/member/recharge")
    fun recharge(@QueryMap params: Map<String, String>): Flowable<ResponseBean<PayData>>

    @Headers("url_name:v")
    @GET("api/v1/member/get_recharge_mode")
    fun getPayVipMode(@QueryMap params: Map<String, String>): Flowable<ResponseBean<PayModeData>>

    @Headers("url_name:v")
    @GET("api/v1/member/get_recharge_success")
    fun getRechargeSuccess(@QueryMap requestParams: Map<String, String>): Flowable<ResponseBean<PayResultData>>
}
