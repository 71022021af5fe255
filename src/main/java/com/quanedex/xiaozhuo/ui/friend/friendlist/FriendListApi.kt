/*
 * Declares the Retrofit GET for the friend list, which sends params as query parameters and emits
 * the parsed FriendBean through an RxJava Flowable.
 */
package com.quanedex.xiaozhuo.ui.friend.friendlist

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface FriendListApi {
    @GET("/api/v1/account_relation/friend_list")
    @Headers("url_name:v")
    fun getFriendList(@QueryMap params: Map<String, String>): Flowable<FriendBean>
}
