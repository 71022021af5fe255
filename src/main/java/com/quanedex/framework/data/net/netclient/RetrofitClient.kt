/*
 * Lazily builds one shared Retrofit with Gson conversion and RxJava2 call adapters, taking the
 * base URL and OkHttp client from NetClient. The first getInstance call therefore throws if
 * NetClient.init has not run.
 */
package com.quanedex.framework.data.net.netclient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private var retrofit: Retrofit? = null

    fun getInstance(): Retrofit {
        // Checked again under the lock so that only the first caller builds it.
        if (retrofit == null) {
            synchronized(RetrofitClient::class.java) {
                if (retrofit == null) {
                    retrofit = createInstance()
                }
            }
        }
        return retrofit!!
    }

    private fun createInstance(): Retrofit {
        return Retrofit.Builder().baseUrl(NetClient.getInstance().netConfig.baseUrl)
                .client(NetClient.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }
}
