/*
 * Declares the Retrofit logout call: a POST that sends its map as query parameters and returns a
 * Flowable of LogoutBean.
 */
package com.quanedex.xiaozhuo.ui.setting

import com.quanedex.xiaozhuo.ui.login.bean.LogoutBean
import io.reactivex.Flowable
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * @Description  设置
 *
 */
interface SettingApi {

    @Headers("url_name:v")
    @POST("/api/v1/session/logout")
    fun getLogout(
        @QueryMap params: Map<String, String>
    ):Flowable<LogoutBean>
}
