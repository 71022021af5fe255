/*
 * Declares the Retrofit endpoints that load the tag pool and save the chosen tags, each returning
 * an RxJava Flowable.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tag

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface TagApi {

    /**
     * 获取所有标签池
     */
    @Headers("url_name:v")
    @GET("/api/v1/xz_interest_tag/tag_for_select")
    fun getTag(@QueryMap params: Map<String, String>): Flowable<TagBean>

    /**
     * 提交标签
     */
    @Headers("url_name:v")
    @POST("/api/v1/xz_interest_tag/save_relation")
    fun commitTag(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Boolean>>


}
