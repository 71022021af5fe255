/*
 * Declares the Retrofit GET that fetches the reminder list, emitting the response wrapper as an
 * RxJava Flowable.
 */
package com.quanedex.xiaozhuo.ui.topicnotify

import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface TopicNotifyApi {
    /**
     * 查询提醒我的列表
     */
    @Headers("url_name:v")
    @GET("/api/v1/msg/list")
    fun getTopicNotifyList(@QueryMap params: Map<String, String>): Flowable<TopicNotifyBean>
}
