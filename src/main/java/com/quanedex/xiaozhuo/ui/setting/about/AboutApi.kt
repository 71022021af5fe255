/*
 * Declares the Retrofit GET endpoint for the about configuration, which sends params as query
 * parameters and emits the parsed AboutBean as a Flowable.
 */
package com.quanedex.xiaozhuo.ui.setting.about

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface AboutApi {

    @Headers("url_name:v")
    @GET("/api/v1/config/about_xz")
    fun getAbout(@QueryMap params: Map<String, String>): Flowable<AboutBean>
}
