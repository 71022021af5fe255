/*
 * Declares the one POST endpoint that submits a story tag, sending its parameters as a query map.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.story

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface StoryApi {

    @Headers("url_name:v")
    @POST("/api/v1/xz_interest_tag/append_relation")
    fun commitStory(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any?>>

}
