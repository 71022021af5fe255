/*
 * Retrofit declaration of the endpoint that fetches the full comment list, returned as a Flowable
 * of wrapped CommentBean.
 */
package com.quanedex.xiaozhuo.ui.allchat

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.home.CommentBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface AllChatApi {

    /**
     * The caller builds every query parameter, and the map is sent as-is.
     */
    @GET("/api/v1/comment/list_all")
    @Headers("url_name:v")
    fun getCommentData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CommentBean>>
}
