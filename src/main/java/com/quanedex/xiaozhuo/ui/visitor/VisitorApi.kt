/*
 * Retrofit endpoints, each returning an RxJava Flowable: one loads the visitor list, the other
 * applies to befriend an account.
 */
package com.quanedex.xiaozhuo.ui.visitor

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.friendrequest.RelationStatus

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface VisitorApi {
    @GET("/api/v1/account_relation/visitor_list")
    @Headers("url_name:v")
    fun getVisitor(@QueryMap params: Map<String, String>): Flowable<VisitorBean>

    @Headers("url_name:v")
    @POST("/api/v1/account_relation/apply_friend")
    fun applyFriend(@QueryMap params: Map<String, String>): Flowable<ResponseBean<RelationStatus>>

}
