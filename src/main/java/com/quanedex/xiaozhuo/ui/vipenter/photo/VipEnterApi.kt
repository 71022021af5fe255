/*
 * Retrofit GET declarations; each passes the caller's map as query parameters and emits a
 * Flowable.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface VipEnterApi {
    /**
     * This response is not wrapped in ResponseBean: VipEnterInfoBean carries its own error_code
     * and message fields.
     */
    @GET("/api/v1/account/get_enter_info")
    @Headers("url_name:v")
    fun getVipEnterInfo(@QueryMap params: Map<String, String>): Flowable<VipEnterInfoBean>

    @GET("/api/v1/config/bad_photo_example")
    @Headers("url_name:v")
    fun getBadImage(@QueryMap params: Map<String, String>): Flowable<ResponseBean<BadImgData>>
}
