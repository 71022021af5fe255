/*
 * Retrofit declarations for the "mine" section's server calls. Each method maps an endpoint path
 * to a Flowable of the parsed response type. Callers pass every parameter as a string map, for GET
 * and POST alike. Each method sends a custom url_name header, and three GETs also send cache:1,
 * which Retrofit adds as plain request headers.
 */
package com.quanedex.xiaozhuo.ui.mine

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.mine.bean.ClickInBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineDateBean
import com.quanedex.xiaozhuo.ui.mine.bean.MineGiftBean
import com.quanedex.xiaozhuo.ui.mine.bean.SmallClassOrderBean
import com.quanedex.xiaozhuo.ui.order.bean.OrderListBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface MineApi {
    @Headers("url_name:v", "cache:1")
    @GET("/api/v1/account/my_homepage")
    fun getMineData(@QueryMap params: Map<String, String>): Flowable<MineBean>


    @Headers("url_name:v")
    @POST("/api/v1/clock_in/create")
    fun getClickIn(@QueryMap params: Map<String, String>): Flowable<ResponseBean<ClickInBean>>


    @Headers("url_name:v")
    @GET("/api/v1/appointment_time/select_list")
    fun getDateData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<MineDateBean>>

    @Headers("url_name:v", "cache:1")
    @GET("/api/v1/exchange_coupon/account_gift_list")
    fun getGiftData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<MineGiftBean>>


    /**
     * The payload is typed Any, so callers get no typed data from it beyond the ResponseBean
     * wrapper.
     */
    @Headers("url_name:v")
    @POST("/api/v1/invite/create_visit")
    fun getInviteData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * 提交预约
     * */
    @Headers("url_name:v")
    @POST("/api/v1/appointment_account/create")
    fun getAppointmentData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Int>>

    @Headers("url_name:v")
    @GET("/api/v1/small_class_order/order_list")
    fun getSmallClassOrderData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<SmallClassOrderBean>>

    /**
     * Like getMineData, this returns its bean directly rather than wrapped in ResponseBean.
     */
    @Headers("url_name:v", "cache:1")
    @GET("/api/v1/order/list")
    fun getOrderList(@QueryMap params: Map<String, String>): Flowable<OrderListBean>

}
