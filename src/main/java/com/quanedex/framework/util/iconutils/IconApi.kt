/*
 * Retrofit declarations for checking login status, uploading a multipart part to a full URL, and
 * looking up images by ids, each returning a Flowable.
 */
package com.quanedex.framework.util.iconutils

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import okhttp3.MultipartBody

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface IconApi {

    @GET("api/v1/account/check_login_status")
    @Headers("url_name:v")
    fun checkLoginStatus(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * 上传图片等文件
     */
    @Multipart
    @POST
    fun uploadIcon(@Url url: String, @Part part: MultipartBody.Part): Flowable<UploadIconReturnBean>

    /**
     * Retrofit resolves a path with a leading slash against the host root, while the relative
     * login path resolves against the base URL's path.
     */
    @GET("/api/v1/image/get_image_by_ids")
    @Headers("url_name:v")
    fun getImageByIds(@QueryMap params: Map<String,String>): Flowable<ResponseBean<List<ImageInfo>>>
}
