/*
 * Retrofit interface that calls GET /api/v1/user_wallet/coin_detail with caller-supplied query
 * parameters and emits one ResponseBean<OrangesBean> as an RxJava Flowable.
 */
package com.quanedex.xiaozhuo.ui.myoranges

import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface OrangesApi {
    @Headers("url_name:v")
    @GET("/api/v1/user_wallet/coin_detail")
    fun getOrangesList(@QueryMap map: Map<String, String>): Flowable<ResponseBean<OrangesBean>>
}
