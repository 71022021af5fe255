/*
 * Declares the Retrofit endpoints for the cart and order-amount calls. Every method takes its
 * parameters as a query map, even on POST, and returns an RxJava Flowable of a ResponseBean
 * wrapping the typed payload.
 */
package com.quanedex.xiaozhuo.ui.shoppingcart.vo

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ShoppingCartVOApi {

    @GET("/api/v1/cart/get_count")
    @Headers("url_name:v")
    fun getCartConut(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Map<String, String>>>

    @GET("/api/v1/cart/list")
    @Headers("url_name:v")
    fun getCartList(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CartItemDataList>>

    @POST("/api/v1/cart/add")
    @Headers("url_name:v")
    fun changeCart(@QueryMap params: Map<String, String>): Flowable<ResponseBean<ChangeCartItem>>

    @POST("/api/v1/order/calculate_amount")
    @Headers("url_name:v")
    fun calculateAmount(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CalculateAmountData>>

    @POST("/api/v1/cart/delete")
    @Headers("url_name:v")
    fun deleteCartItem(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Map<String, String>>>
}
