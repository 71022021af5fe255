/*
 * Declares three Retrofit endpoints for the chat list: fetching it, marking messages read and
 * deleting messages. Every endpoint, including the POSTs, sends its parameters as a query string
 * and returns an RxJava Flowable. Only the chat list request carries the extra "cache:1" header.
 */
package com.quanedex.xiaozhuo.ui.im.session

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.im.session.bean.SessionBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface SessionApi {

    /**
     * 对话列表
     */
    @GET("chat_list")
    @Headers("url_name:im","cache:1")
    fun getChatList(@QueryMap params: Map<String, String>): Flowable<SessionBean>

    /**
     * 已读
     */
    @POST("update_message_read")
    @Headers("url_name:im")
    fun updateMessageRead(@QueryMap  params:Map<String,String>): Flowable<ResponseBean<Any>>

    /**
     * 删除 chat
     */
    @POST("delete_message")
    @Headers("url_name:im")
    fun deleteMessage(@QueryMap  params:Map<String,String>): Flowable<ResponseBean<Any>>

}
