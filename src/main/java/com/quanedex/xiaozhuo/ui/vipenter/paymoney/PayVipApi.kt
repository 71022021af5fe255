/*
 * Declares two Retrofit GET endpoints. Both take arbitrary query parameters and send a url_name
 * header. They return a Flowable of ResponseBean, wrapping PayVipInfoData for the recharge info
 * and PayChoiceBean for the recommended recharge.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface PayVipApi {
    @Headers("url_name:v")
    @GET("api/v1/member/get_recharge_info")
    fun getPayVipInfo(@QueryMap params: Map<String, String>): Flowable<ResponseBean<PayVipInfoData>>

    @Headers("url_name:v")
    @GET("/api/v1/member/get_recommend_recharge")
    fun getRecharge(@QueryMap params: Map<String, String>): Flowable<ResponseBean<PayChoiceBean>>
}
