/*
 * Declares the Retrofit endpoints for the fans list, following or unfollowing, and follow status.
 * Each endpoint sends its parameters as a query map, including the POST, carries the "url_name:v"
 * header, and returns an RxJava Flowable.
 */
package com.quanedex.xiaozhuo.ui.fans

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.ui.search.SearchBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface FansApi {

    /**
     * 粉丝数据
     */
    @GET("/api/v1/account_relation/follow_fans_list")
    @Headers("url_name:v")
    fun getFansData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<SearchBean>>


    /**
     * 关注或取消关注
     */
    @POST("/api/v1/account_relation/handle_follow")
    @Headers("url_name:v")
    fun handleFollow(@QueryMap params: Map<String, String>): Flowable<FollowBean>

    /**
     * 获取关注状态
     */
    @GET("/api/v1/account_relation/get_follow_status")
    @Headers("url_name:v")
    fun getFollowStatus(@QueryMap params: Map<String, String>): Flowable<FollowBean>



}
