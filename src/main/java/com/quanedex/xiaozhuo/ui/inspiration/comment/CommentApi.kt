/*
 * Declares the Retrofit endpoints for comments: creating and deleting a comment, searching a
 * topic's comments, loading the replies under a comment, and bulk-fetching comment items. Each
 * method turns its map into query parameters, even the two POST calls, which send no request body.
 * Each returns a Flowable of a ResponseBean.
 */
package com.quanedex.xiaozhuo.ui.inspiration.comment

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItemData
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * All five endpoints send the same url_name header. None declares a fixed parameter, so the
 * caller's map alone decides which query keys go out.
 */
interface CommentApi {
    /**
     * 添加评论
     */
    @Headers("url_name:v")
    @POST("/api/v1/comment/create")
    fun createComment(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * 删除评论
     */
    @Headers("url_name:v")
    @POST("/api/v1/comment/delete")
    fun deleteComment(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * 获取评论列表
     */
    @GET("/api/v1/comment/search")
    @Headers("url_name:v")
    fun getCommentByTopicId(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CommentItemData>>

    /**
     * 获取二级评论列表
     */
    @GET("/api/v1/comment/reply")
    @Headers("url_name:v")
    fun getReplyByCommentId(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CommentItemData>>

    /**
     * 获取灵感已存在内容
     */
    @GET("/api/v1/comment/bulk")
    @Headers("url_name:v")
    fun getInsById(@QueryMap params: Map<String, String>): Flowable<ResponseBean<List<CommentItem>>>

}
