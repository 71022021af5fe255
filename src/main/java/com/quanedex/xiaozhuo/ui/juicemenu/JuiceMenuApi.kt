/*
 * Retrofit declarations for the drink list and for two drink SKU detail endpoints. Each takes its
 * query parameters as a string map, sends the same url_name header and returns a Flowable of
 * ResponseBean.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface JuiceMenuApi {

    /**
     * 获取饮品列表
     */
    @Headers("url_name:v")
    @GET("/api/v1/goods/drink_list")
    fun getJuiceList(@QueryMap params: Map<String, String>): Flowable<ResponseBean<JuiceMenuData>>

    /**
     * 饮品详情
     */
    @Headers("url_name:v")
    @GET("/api/v1/goodssku/detail")
    fun getJuiceSku(@QueryMap params: Map<String, String>): Flowable<ResponseBean<JuiceSkuData>>
    /**
     * 饮品详情
     */
    @Headers("url_name:v")
    @GET("/api/v1/goodssku/detail_for_higo")
    fun getGoodsSkuHigo(@QueryMap params: Map<String, String>): Flowable<ResponseBean<JuiceSkuData>>
}
