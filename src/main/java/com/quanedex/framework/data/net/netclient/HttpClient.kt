package com.quanedex.framework.data.net.netclient

import android.util.Log
import com.quanedex.framework.config.NetConfig
import com.quanedex.framework.data.net.interceptor.UrlInterceptor
import okhttp3.OkHttpClient

/**
 * The one OkHttp client of the app (Retrofit, downloads and the WebSocket share it): the default
 * timeouts and the UrlInterceptor, which picks each request's host and signs it. In debug, each
 * request's URL is logged.
 */
object HttpClient {
    private var client: OkHttpClient? = null

    @Synchronized
    fun getHttpClient(isDebug: Boolean): OkHttpClient {
        client?.let { return it }
        val builder = OkHttpClient.Builder()
            .connectTimeout(NetConfig.DEFAULT_CONNECT_TIMEOUT.toLong(), NetConfig.DEFAULT_TIME_UNIT)
            .readTimeout(NetConfig.DEFAULT_READ_TIMEOUT.toLong(), NetConfig.DEFAULT_TIME_UNIT)
            .writeTimeout(NetConfig.DEFAULT_WRITE_TIMEOUT.toLong(), NetConfig.DEFAULT_TIME_UNIT)
            .addInterceptor(UrlInterceptor())
        if (isDebug) {
            builder.addNetworkInterceptor { chain ->
                Log.d("HttpClient", chain.request().method() + " " + chain.request().url())
                chain.proceed(chain.request())
            }
        }
        return builder.build().also { client = it }
    }
}
