package com.quanedex.xiaozhuo.ui.find

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 发现页
 */
interface FindApi {

    /**
     * 发现页面 feed
     */
    @Headers("url_name:v")
    @GET("/api/v1/find/feed")
    fun getFindData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<FindItemData>>

    /**
     * 发现页面 feed顶部Banner
     */
    @Headers("url_name:v")
    @GET("/api/v1/banner/get_banner")
    fun getFindHeadBannerData(@QueryMap params: Map<String, String>): Flowable<FindHeadBannerBean>

    /**
     * 点赞
     */
    @Headers("url_name:v")
    @POST("/api/v1/like/create")
    fun getFindLikeData(@QueryMap params: Map<String, String>): Flowable<FindLikeBean>
}
