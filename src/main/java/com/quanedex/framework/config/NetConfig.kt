/*
 * Carries two mutable URL strings per instance, with shared defaults: 15-second timeouts, cache
 * header key names, a URL map and a user-agent string.
 */
package com.quanedex.framework.config

import java.util.concurrent.TimeUnit

class NetConfig(var baseUrl: String, var wsUrl: String) {
    companion object {
        // 超时时间-默认15秒
        const val DEFAULT_CONNECT_TIMEOUT = 15
        const val DEFAULT_READ_TIMEOUT = 15
        const val DEFAULT_WRITE_TIMEOUT = 15

        // 超时时间单位-默认秒
        val DEFAULT_TIME_UNIT: TimeUnit = TimeUnit.SECONDS


        // URL 的缓存的 KEY
        const val CACHE_HEADER_KEY = "cache"


        /** 根据 url 建立缓存  */
        const val HEADER_KEY = "url_name"

        /**
         * Must be assigned before its first read, or Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var urlMap:Map<String,String>

        var ua :String = ""

    }

}
