package com.quanedex.xiaozhuo.ui.pioneergift

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.drinklist.DrinkBannerBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

/**
 *  拓荒礼包界面的API
 */
interface PioneerGiftApi {
    /**
     *  拓荒礼包界面数据
     */
    @Headers(value = ["url_name:v"])
    @GET("/api/v1/goods/gift")
    fun getPioneerGiftData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<PioneerGiftBean>>

    /**
     * Higo 商品列表数据
     */
    @Headers(value = ["url_name:v"])
    @GET("/api/v1/goods/higo_goods")
    fun getHigoItemListData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<PioneerGiftBean>>

    /**
     *  获取顶部的轮播图
     */
    @Headers(value = ["url_name:v", "cache:1"])
    @GET("/api/v1/banner/get_banner")
    fun getHeadBanner(@QueryMap params: Map<String, String>): Flowable<ResponseBean<DrinkBannerBean>>

}
