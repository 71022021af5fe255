/*
 * Declares the Retrofit endpoints for the inspiration feed, comments, likes, deletions, shares,
 * reports, banners, media upload and coins, each returning an RxJava Flowable of the parsed body.
 * Every method takes its parameters through a QueryMap, so even the POST calls send them as
 * query-string pairs, with non-null String keys and values and no request body. Every endpoint
 * sends the static header url_name:v, and getFeed and getHeadBannerData also send cache:1.
 * Retrofit issues a request only when the returned Flowable is subscribed, so callers must
 * subscribe for any of these calls to reach the server.
 */
package com.quanedex.xiaozhuo.ui.inspiration

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.find.FindHeadBannerBean
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItemData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.ShareResult
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.NewFriendData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.InspirationGetData
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.VideoData
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CoinListData
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CollectResultData

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 灵感圈API
 */
interface InspirationApi {
    /**
     * 获取首页Feed
     */
    @Headers("url_name:v", "cache:1")
    @GET("/api/v1/inspiration/feed")
    fun getFeed(@QueryMap map: Map<String, String>): Flowable<ResponseBean<InspirationFeedData>>

    /**
     * 批量获取评论
     */
    @Headers("url_name:v")
    @GET("/api/v1/comment/bulk")
    fun getInsById(@QueryMap params: Map<String, String>): Flowable<ResponseBean<List<CommentItem>>>

    /**
     * 获取对于某灵感的评论集合
     */
    @Headers("url_name:v")
    @GET("/api/v1/comment/search")
    fun getCommentByTopicId(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CommentItemData>>

    /**
     * 获取某评论的回复集合
     */
    @Headers("url_name:v")
    @GET("/api/v1/comment/reply")
    fun getReplyByCommentId(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CommentItemData>>

    /**
     * 获取推荐朋友的集合
     */
    @Headers("url_name:v")
    @GET("/api/v1/account/recommend_friends")
    fun getNewFriend(@QueryMap params: Map<String, String>): Flowable<ResponseBean<NewFriendData>>

    /**
     * 点赞
     */
    @Headers("url_name:v")
    @POST("/api/v1/like/create")
    fun likeCreate(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * 创建评论和回复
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
     * 删除圈子
     */
    @Headers("url_name:v")
    @POST("/api/v1/feed/delete")
    fun deleteIns(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * 分享回调
     */
    @Headers("url_name:v")
    @POST("/api/v1/share/callback")
    fun shareCallback(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * 增加分享数
     */
    @Headers("url_name:v")
    @POST("/api/v1/feed/add_share_num")
    fun addShareNum(@QueryMap params: Map<String, String>): Flowable<ResponseBean<ShareResult>>

    /**
     * 灵感详情
     */
    @Headers("url_name:v")
    @GET("/api/v1/feed/detail")
    fun getInsDetail(@QueryMap params: Map<String, String>): Flowable<ResponseBean<InspirationDetailData>>

    /**
     * 举报
     */
    @Headers("url_name:v")
    @POST("/api/v1/report/create")
    fun requestBlock(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * Unlike the other endpoints, the body is parsed straight into FindHeadBannerBean with no
     * ResponseBean wrapper, so a caller reads status from the bean itself. It is one of only two
     * calls that add the cache:1 header.
     */
    @Headers("url_name:v", "cache:1")
    @GET("/api/v1/banner/get_banner")
    fun getHeadBannerData(@QueryMap params: Map<String,String>): Flowable<FindHeadBannerBean>

    /**
     * Fetches data for the creation screen as InspirationGetData, wrapped in ResponseBean like
     * most calls here.
     */
    @Headers("url_name:v")
    @GET("/api/v1/inspiration/get_create_image")
    fun getCreateImage(@QueryMap map: Map<String, String>): Flowable<ResponseBean<InspirationGetData>>

    /**
     * The payload is typed as a plain String inside ResponseBean, so callers get the token text
     * without further parsing.
     */
    @GET("/api/v1/image/get_qiniu_uptoken")
    @Headers("url_name:v")
    fun getQiNiuImageToken(@QueryMap map: Map<String, String>): Flowable<ResponseBean<String>>

    /**
     * Shares the /api/v1/fex/forward path with uploadFinish. The two differ only in HTTP method
     * (GET here, POST there) and in the query parameters the caller supplies. The payload is Any,
     * so callers must cast it themselves.
     */
    @GET("/api/v1/fex/forward")
    @Headers("url_name:v")
    fun getQiNiuToken(@QueryMap map: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * Returns an untyped Any payload, so the caller must know the shape of the id result and cast
     * it.
     */
    @POST("/api/v1/image/get_image_id")
    @Headers("url_name:v")
    fun getImageId(@QueryMap map: Map<String, String>): Flowable<ResponseBean<Any>>

    /**
     * POST to the same forward path that getQiNiuToken reads with GET, with the result parsed as
     * VideoData.
     */
    @POST("/api/v1/fex/forward")
    @Headers("url_name:v")
    fun uploadFinish(@QueryMap map: Map<String, String>): Flowable<ResponseBean<VideoData>>

    /**
     * Publishes a post and yields the CreateFeedBean, whose pop_type, add_energy and no_add_energy
     * fields describe the follow-up popup.
     */
    @Headers("url_name:v")
    @POST("/api/v1/inspiration/create_feed")
    fun createFeed(@QueryMap map: Map<String, String>): Flowable<ResponseBean<CreateFeedBean>>

    /**
     * 获取灵感币
     */
    @Headers("url_name:v")
    @GET("/api/v1/user_wallet/get_inspiration_coin")
    fun getInsCoins(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CoinListData>>

    /**
     * POST that harvests coins and returns the outcome as CollectResultData. It pairs with
     * getInsCoins, which reads the coin list this call collects from.
     */
    @Headers("url_name:v")
    @POST("/api/v1/user_wallet/harvest_inspiration_coins")
    fun collectInsCoin(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CollectResultData>>

}
