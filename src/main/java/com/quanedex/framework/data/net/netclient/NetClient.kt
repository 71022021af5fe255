/*
 * Holds one process-wide NetClient with the NetConfig and debug flag. init creates it, and
 * getInstance returns it but throws until init has run. The getters hand back the shared socket,
 * Retrofit and OkHttp clients, and the OkHttp client is built with the debug flag. RetrofitClient
 * reads this instance, so init must run before any Retrofit use.
 */
package com.quanedex.framework.data.net.netclient

import android.app.Application
import com.quanedex.framework.config.NetConfig
import com.quanedex.framework.data.net.webscoket.WebSocketClient
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.WebSocket
import retrofit2.Retrofit

class NetClient private constructor(val netConfig: NetConfig,var isDebug:Boolean) {

    companion object {
        var cacheFile: File? = null
        var xiaozhuoApplication: Application? = null
        private var netClient: NetClient? = null

        /**
         * A second call throws. The check is repeated inside the lock so that two racing callers
         * cannot both create an instance.
         */
        fun init(netConfig: NetConfig,isDebug: Boolean) {
            if (netClient != null) {
                throw IllegalStateException("NetClient already initialization")
            }
            synchronized(NetClient::class.java) {
                if (netClient != null) {
                    throw IllegalStateException("NetClient already initialization")
                }
                netClient = NetClient(netConfig,isDebug)
            }
        }

        fun getInstance(): NetClient {
            return netClient
                    ?: throw IllegalStateException("NetClient not yet initialization")
        }
    }

    fun getSocketClient(): WebSocket = WebSocketClient.getInstance()

    fun getRetrofitClient(): Retrofit = RetrofitClient.getInstance()

    fun getHttpClient(): OkHttpClient = HttpClient.getHttpClient(isDebug)


}
