/*
 * Declares the Retrofit GET endpoints for drink series lists, head banners, hot lists, and the
 * high_fashion index and series lists. Each call builds its query string from a map and returns a
 * Flowable of ResponseBean wrapping the matching bean.
 */
package com.quanedex.xiaozhuo.ui.drinklist

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.volist.HotListBean
import com.quanedex.xiaozhuo.ui.volist.VOGoodsListBean
import com.quanedex.xiaozhuo.ui.volist.VOIndexBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface DrinkListApi {
    @GET("/api/v1/goods/drink_series_list")
    @Headers("url_name:v")
    fun getDrinkListData(@QueryMap options: Map<String, String?>): Flowable<ResponseBean<DrinkListBean>>

    /**
     * Only this endpoint sends the cache:1 header alongside url_name:v.
     */
    @GET("/api/v1/banner/get_banner")
    @Headers("url_name:v", "cache:1")
    fun getDrinkHeadBanner(@QueryMap options: Map<String, String?>): Flowable<ResponseBean<DrinkBannerBean>>

    @GET("/api/v1/goods/hot_list")
    @Headers("url_name:v")
    fun getHotListData(@QueryMap options: Map<String, String?>): Flowable<ResponseBean<HotListBean>>

    @GET("/api/v1/goods/high_fashion")
    @Headers("url_name:v")
    fun getVOIndex(@QueryMap options: Map<String, String?>): Flowable<ResponseBean<VOIndexBean>>

    @GET("/api/v1/goods/high_fashion_list")
    @Headers("url_name:v")
    fun getVOListBySeries(@QueryMap options: Map<String, String?>): Flowable<ResponseBean<VOGoodsListBean>>

}
