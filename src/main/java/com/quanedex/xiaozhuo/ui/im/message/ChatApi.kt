/*
 * Declares the chat backend as Retrofit-style methods that return RxJava Flowables. Four methods
 * are bound by @WebSocketReceive to pushed event names and emit MessageItem payloads. The rest are
 * HTTP calls whose parameters all go through @QueryMap into the query string, POST included. The
 * url_name header tags each call as im or v, and the v paths start with a slash, so Retrofit
 * resolves them from the host root instead of under the base URL's path.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.base.WebSocketReceive
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.data.net.webscoket.WebSocketResponse
import com.quanedex.xiaozhuo.ui.gift.GiftItemData

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ChatApi {
    /**
     * Emits one WebSocketResponse per unread_msg event the server pushes, rather than a single
     * reply.
     */
    @WebSocketReceive("unread_msg")
    fun receiveMessage(): Flowable<WebSocketResponse<MessageItem>>

    @WebSocketReceive("friend_apply")
    fun receiveFriendApply(): Flowable<WebSocketResponse<MessageItem>>

    //收到话题通知
    @WebSocketReceive("topic_discuss")
    fun receiveTopicNotify(): Flowable<WebSocketResponse<MessageItem>>

    @WebSocketReceive("kick_out")
    fun kickOutEvent(): Flowable<WebSocketResponse<MessageItem>>

    /**
     * Paths without a leading slash, like this one, are appended to the base URL's path.
     */
    @GET("chat_history")
    @Headers("url_name:im")
    fun requestMessages(@QueryMap params: Map<String, String>): Flowable<RequestMessageBean>

    @POST("publish")
    @Headers("url_name:im")
    fun sendMessage(@QueryMap params: Map<String, String>): Flowable<SendMessageResponseBean>

    @GET("/api/v1/goods/get_goods_by_ids")
    @Headers("url_name:v")
    fun getGoodsByIds(@QueryMap params: Map<String, String>): Flowable<ResponseBean<List<GoodsData>>>

    @GET("/api/v1/order/batch_get_order_item_detail")
    @Headers("url_name:v")
    fun getOrderItemByIds(@QueryMap params: Map<String, String>): Flowable<ResponseBean<List<OrderData>>>

    @GET("/api/v1/exchange_coupon/query_coupon_by_params")
    @Headers("url_name:v")
    fun getGiftByIds(@QueryMap params: Map<String, String>): Flowable<ResponseBean<List<GiftItemData>>>

    @POST("update_gift_open")
    @Headers("url_name:im")
    fun updateGiftOpen(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * 发出招唤
     */
    @POST("/api/v1/hi_five/create")
    @Headers("url_name:v")
    fun sendHiFive(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    @GET("multi_publish_list")
    @Headers("url_name:im")
    fun requestMultiPublishes(@QueryMap params: Map<String, String>): Flowable<ResponseBean<RequestMultiMessageData>>

    @POST("multi_publish")
    @Headers("url_name:im")
    fun sendMultiPublish(@QueryMap params: Map<String, String>): Flowable<ResponseBean<MessageItem>>

    @GET("multi_publish_warning")
    @Headers("url_name:im")
    fun requestMultiPublisheWarning(@QueryMap params: Map<String, String>): Flowable<ResponseBean<WarningData>>


    /**
     * 获取im配置功能接口
     */
    @GET("extend_function")
    @Headers("url_name:im")
    fun extendFunction(@QueryMap params: Map<String, String>): Flowable<ResponseBean<FunctionData>>
}
