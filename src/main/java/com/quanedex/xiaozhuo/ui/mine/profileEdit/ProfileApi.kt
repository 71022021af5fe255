/*
 * Retrofit endpoints for reading and saving the editable profile, each returning an RxJava
 * Flowable, sending all parameters as query string entries, and carrying the same url_name header.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ProfileApi {

    /**
     * Returns ProfileBean directly, so error_code and message are read from it rather than from a
     * ResponseBean.
     */
    @Headers(value = ["url_name:v"])
    @GET("/api/v1/account/detail_for_update")
    fun getProfile(@QueryMap map: Map<String, String>): Flowable<ProfileBean>

    @Headers(value = ["url_name:v"])
    @POST("/api/v1/xz_interest_tag/delete_relation")
    fun deleteStory(@QueryMap map: Map<String, String>): Flowable<ResponseBean<Int>>

    @Headers(value = ["url_name:v"])
    @POST("/api/v1/account/save_account_info")
    fun saveProfile(@QueryMap map: Map<String, String>): Flowable<ResponseBean<Int>>

    @Headers(value = ["url_name:v"])
    @POST("/api/v1/account/set_switch")
    fun saveSwitch(@QueryMap map: Map<String, String>): Flowable<ResponseBean<Int>>

    /**
     * Returns UserBean itself, with no ResponseBean wrapper.
     */
    @Headers(value = ["url_name:v"])
    @GET("/api/v1/account/get_target_account_relation_info")
    fun getBriefById(
        @QueryMap params: Map<String, String>
    ): Flowable<UserBean>
}
