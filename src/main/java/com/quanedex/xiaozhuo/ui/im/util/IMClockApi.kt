/*
 * Retrofit endpoints for the IM service, selected by the url_name header, which IMClockModel calls
 * for polling config and the encoded server timestamp.
 */
package com.quanedex.xiaozhuo.ui.im.util

import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface IMClockApi {
    /**
     * 获取im轮询及重连配置
     */
    @Headers("url_name:im")
    @GET("conf")
    fun getConf(): Flowable<ResponseBean<WebSocketConfData>>

    /**
     * 获取服务器时间戳
     */
    @Headers("url_name:im")
    @GET("timestamp")
    fun getTimeStamp(@QueryMap params: Map<String, String>): Flowable<ResponseBean<String>>
}
