/*
 * Retrofit endpoint fetching topic list data, with caller-built query parameters, returning the
 * wrapped response as an RxJava Flowable.
 */
package com.quanedex.xiaozhuo.ui.talk

import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface TalkApi {
    @Headers(
            "url_name:v",
            "cache:1"
    )
    @GET("/api/v1/topic/list")
    fun getTalkData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<TalkDataBean>>

}
