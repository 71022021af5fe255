/*
 * Retrofit endpoints for searching users and for following or unfollowing them. Both pass every
 * parameter as a URL query map, even the POST, and both send the same url_name header.
 */
package com.quanedex.xiaozhuo.ui.search

import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface SearchApi {
    @Headers("url_name:v")
    @GET("/api/v1/account/search_user")
    fun getSearchData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<NewSearchBean>>


    /**
     * 关注/取关接口
     */
    @Headers("url_name:v")
    @POST("/api/v1/account_relation/handle_follow")
    fun getFollowData(@QueryMap params: Map<String, String>): Flowable<FollowBean>


}
