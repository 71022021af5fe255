/*
 * Retrofit declarations for the topic endpoints. Each sends its QueryMap as query parameters and
 * emits the parsed response body through an RxJava Flowable, with a url_name header attached.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

/**
 * 话题接口
 */
interface TopicApi {

    /**
     * 获取话题列表
     */
    @Headers(
        "url_name:v"
    )
    @GET("/api/v1/topic/list")
    fun getTopic(@QueryMap param: Map<String, String>): Flowable<TopicBean>

    @Headers(
        "url_name:v"
    )
    @GET("/api/v1/topic/my_topic_list")
    fun getTopicParticipate(@QueryMap param: Map<String, String>): Flowable<TopicParticipateBean>
}
