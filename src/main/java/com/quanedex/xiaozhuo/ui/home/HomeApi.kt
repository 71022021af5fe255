/*
 * Declares the Retrofit endpoints behind the home screen: home index and feed, top notices,
 * articles, special-identity alerts, hi-five messages, QR links, likes, feed-watch reports and
 * comments. Each method sends its params map as URL query parameters, even the POST calls, and
 * returns an RxJava Flowable that emits the parsed reply. Most replies arrive wrapped in
 * ResponseBean; the home, feed, notice, article, account, QR and find-like calls parse into their
 * own bean types instead. Every call carries the url_name:v header.
 */
package com.quanedex.xiaozhuo.ui.home

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.find.FindLikeBean
import com.quanedex.xiaozhuo.ui.freeadmission.SpecialIdetityBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.CreateHiFiveBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveDialogBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveUserBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeArticleBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HomeVideoFeedBean
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItemData
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface HomeApi {
    /**
     * Only this call and getHomeFeedData also carry cache:1 beside url_name:v; Retrofit sends both
     * as ordinary request headers.
     */
    @Headers(value = ["url_name:v", "cache:1"])
    @GET("/api/v1/home/index")
    fun getHomeData(@QueryMap params: Map<String, String>): Flowable<HomeBean>

    @Headers(value = ["url_name:v"])
    // 消息回调报告
    @POST("/api/v1/alert/event_alert_report")
    fun getAlertReport(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    @Headers(value = ["url_name:v", "cache:1"])
    // 首页feeds
    @GET("/api/v1/home/feed")
    fun getHomeFeedData(@QueryMap params: Map<String, String>): Flowable<HomeVideoFeedBean>

    @Headers(value = ["url_name:v"])
    @GET("/api/v1/home/rolling_notify")
    //首页最上方通知
    fun getHomeRollNoticeData(@QueryMap params: Map<String, String>): Flowable<HomeRollNoticeBean>

    @Headers(value = ["url_name:v"])
    @GET("/api/v1/article/list")
    //查看文章列表
    fun getArticleData(@QueryMap params: Map<String, String>): Flowable<HomeArticleBean>

    @Headers(value = ["url_name:v"])
    @GET("/api/v1/home/account_slide")
    //首页顶部侧滑通知
    fun getHomeAccountData(@QueryMap params: Map<String, String>): Flowable<HomeAccountBean>

    @Headers(value = ["url_name:v"])
    @GET("/api/v1/alert/get_event_alert")
    // 获取特殊身份
    fun getEventAlert(@QueryMap params: Map<String, String>): Flowable<ResponseBean<SpecialIdetityBean>>

    @Headers(value = ["url_name:v"])
    @GET("/api/v1/hi_five/no_handle_list")
    // 查看高五未处理消息
    fun getHiFiveData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<HiFiveDialogBean>>

    @Headers(value = ["url_name:v"])
    @GET("/api/v1/hi_five/search_list")
    // 查看高五消息
    fun getHiFiveUserData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<HiFiveUserBean>>

    @Headers(value = ["url_name:v"])
    @POST("/api/v1/hi_five/create")
    // 创建高五消息申请
    fun sendHiFive(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CreateHiFiveBean>>

    @Headers(value = ["url_name:v"])
    @POST("/api/v1/hi_five/update_read")
    // 更新高五消息已读状态
    fun updateHiFive(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    @Headers(value = ["url_name:v"])
    @GET("/api/v1/qrcode/get_link")
    //获取二维码链接
    fun getQrcodeData(@QueryMap params: Map<String, String>): Flowable<QrcodeBean>

    /**
     * Shares the like/create endpoint with likeCreate; the two differ only in how the reply is
     * parsed, FindLikeBean here and ResponseBean<Any> there, which leaves the payload untyped.
     */
    @Headers(value = ["url_name:v"])
    @POST("/api/v1/like/create")
    //点赞
    fun getFindLikeData(@QueryMap params: Map<String, String>): Flowable<FindLikeBean>

    @Headers(value = ["url_name:v"])
    @POST("/api/v1/like/create")
    //喜欢点赞
    fun likeCreate(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    @Headers(value = ["url_name:v"])
    @POST("/api/v1/feed/home_feed_watch_report")
    // home feed watch  report 接口
    fun requestFeedWatch(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * This call and getReplyByCommentId decode into the same CommentItemData type, so a change to
     * that class affects both topic comments and replies.
     */
    @Headers(value = ["url_name:v"])
    @GET("/api/v1/comment/search")
    // all_info 批量接口 根据话题id 分页评论数据查询
    fun getCommentByTopicId(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CommentItemData>>

    @Headers(value = ["url_name:v"])
    @POST("/api/v1/comment/create")
    // 话题的评论
    fun createComment(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    @Headers(value = ["url_name:v"])
    @POST("/api/v1/comment/delete")
    // 删除话题、评论
    fun deleteComment(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    @Headers(value = ["url_name:v"])
    @GET("/api/v1/comment/reply")
    // 批量查询回复数据
    fun getReplyByCommentId(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CommentItemData>>

    @Headers(value = ["url_name:v"])
    @GET("/api/v1/comment/list_all")
    //评论列表接口（批量接口）
    fun getCommentData(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CommentBean>>

    /**
     * Unlike the other comment queries, the payload here is a bare list of CommentItem inside
     * ResponseBean.
     */
    @Headers(value = ["url_name:v"])
    @GET("/api/v1/comment/bulk")
    // 话题评论列表 all_info 批量接口
    fun getInsById(@QueryMap params: Map<String, String>): Flowable<ResponseBean<List<CommentItem>>>
}
