/*
 * Retrofit interface for the friend-apply endpoints: one fetches the apply list, one updates an
 * apply's status, and one reads the relation status with another account. Each method takes its
 * parameters as a query map, so even the POST sends them in the URL. Each returns an RxJava
 * Flowable and sends the "url_name:v" header.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.returnbean.FriendStatus

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface FriendRequestApi {
    /**
     * 请求好友申请
     */
    @GET("/api/v1/account_relation/apply_list")
    @Headers("url_name:v")
    fun getFriendRequest(@QueryMap params: MutableMap<String, String>): Flowable<FriendRequestBean>

    /**
     * 同意好友申请
     */
    @POST("/api/v1/account_relation/update_apply_status")
    @Headers("url_name:v")
    fun agreeFriend(@QueryMap params: MutableMap<String, String>): Flowable<ResponseBean<RelationStatus>>


    /**
     * 获取与对方的关系状态
     */
    @GET("/api/v1/account_relation/get_im_friend_status")
    @Headers("url_name:v")
    fun getFriendStatus(@QueryMap params: MutableMap<String, String>): Flowable<ResponseBean<FriendStatus>>

}
