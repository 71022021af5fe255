/*
 * Declares the Retrofit calls for the tag's account list and for the follow action. Each returns
 * an RxJava Flowable and carries a url_name header, and both take their parameters as a query map,
 * the POST included.
 */
package com.quanedex.xiaozhuo.userlist

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.search.FollowBean
import com.quanedex.xiaozhuo.ui.search.SearchBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface UserListApi {

    @Headers("url_name:v")
    @GET("/api/v1/xz_interest_tag/get_account_list")
    fun getUserData(@QueryMap params:Map<String,String>?): Flowable<ResponseBean<SearchBean>>


    //关注、加注
    @Headers("url_name:v")
    @POST("/api/v1/account_relation/handle_follow")
    fun handleFollow(@QueryMap params:Map<String,String>?): Flowable<FollowBean>
}
