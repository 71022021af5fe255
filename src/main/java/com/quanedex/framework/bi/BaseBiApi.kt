/*
 * Retrofit endpoints that upload a string map of tracking data, either as query parameters on a
 * relative path or as the body on a host-root path, each tagged with its own url_name header.
 */
package com.quanedex.framework.bi

import io.reactivex.Flowable
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface BaseBiApi {
    /**
     * 埋点上报 vp
     */
    @Headers("url_name:vp")
    @POST("statistics/xz")
    fun upLoadBiData(@QueryMap params: Map<String, String>
                         ): Flowable<JSONObject>



    /**
     * 埋点上报 m
     */
    @Headers("url_name:m")
    @POST("/api/jarvis/record/logger")
    fun upLoadBiDataNew(@Body params: Map<String, String>
                     ): Flowable<JSONObject>
}
