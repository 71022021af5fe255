/*
 * Declares four Retrofit POST endpoints for push device registration, token updates,
 * enabled-status upload and delivery reports. Each one sends its map as URL query parameters,
 * carries the same url_name header and returns a Flowable of a ResponseBean with an untyped
 * payload.
 */
package com.quanedex.xiaozhuo.utils.xg

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface PushApi {
    @POST("/push/get_device_id")
    @Headers("url_name:vp")
    fun getDeviceId(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    @POST("/push/update_device_token")
    @Headers("url_name:vp")
    fun updateDeviceToken(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    @POST("/push/upload_enabled_status")
    @Headers("url_name:vp")
    fun uploadEnabledStatus(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    @POST("/push/report")
    @Headers("url_name:vp")
    fun pushReport(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>
}
