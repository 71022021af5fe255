/*
 * Declares a Retrofit GET endpoint for goods details with caller-supplied query parameters,
 * returning the wrapped GoodsInfoBean as a Flowable.
 */
package com.quanedex.xiaozhuo.ui.goods

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface GoodsInfoApi  {

    /**
     * 获取商品信息的数据
     */
    @Headers("url_name:v")
    @GET("/api/v1/goods/detail")
    fun getGoodsDetailData(
        @QueryMap params: Map<String, String> ): Flowable<ResponseBean<GoodsInfoBean>>

}
