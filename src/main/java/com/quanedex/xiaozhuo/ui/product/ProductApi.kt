/*
 * Declares a Retrofit GET for product data that sends every map entry as a query parameter and
 * returns a ProductBean wrapped in ResponseBean as a Flowable.
 */
package com.quanedex.xiaozhuo.ui.product

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface ProductApi {
    @Headers("url_name:v")
    @GET("/api/v1/goods/product")
    fun getProductData(@QueryMap params: @JvmSuppressWildcards Map<String, String>):
            Flowable<ResponseBean<ProductBean>>


}
