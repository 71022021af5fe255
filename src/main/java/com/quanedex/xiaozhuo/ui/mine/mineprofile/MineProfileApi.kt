/*
 * Declares the Retrofit endpoints behind a user's profile page: the homepage data, the personal
 * feed, report or block requests, and the coin wallet (balance, dialog, harvesting, pending coins
 * and sharing). Each method takes its parameters as a string map and returns an RxJava Flowable of
 * a ResponseBean wrapping the typed payload, so callers subscribe and unwrap the result
 * themselves. Every method sends the same "url_name:v" header.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedData
import com.quanedex.xiaozhuo.ui.mine.bean.MineOrangeBean
import com.quanedex.xiaozhuo.utils.share.ShareData

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface MineProfileApi {
    @GET("/api/v1/account/homepage")
    @Headers("url_name:v")
    fun getHomePage(@QueryMap params: Map<String, String>): Flowable<ResponseBean<MineProfileData>>

    @GET("/api/v1/personal/feed")
    @Headers("url_name:v")
    fun getInsFeed(@QueryMap params: Map<String, String>): Flowable<ResponseBean<InspirationFeedData>>

    @POST("/api/v1/report/create")
    @Headers("url_name:v")
    fun requestBlock(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Any>>

    @GET("/api/v1/user_wallet/my_coin")
    @Headers("url_name:v")
    fun getMineOrange(@QueryMap params: Map<String, String>): Flowable<ResponseBean<MineOrangeBean>>

    @GET("/api/v1/user_wallet/get_coin_dialog")
    @Headers("url_name:v")
    fun getCoinDialog(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CollectResultData>>

    /**
     * Both harvest endpoints and getCoinDialog return CollectResultData, so one parser serves all
     * three calls.
     */
    @POST("/api/v1/user_wallet/harvest_my_coins")
    @Headers("url_name:v")
    fun collectMyCoin(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CollectResultData>>

    @POST("/api/v1/user_wallet/harvest_other_coins")
    @Headers("url_name:v")
    fun collectOtherCoin(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CollectResultData>>

    @GET("/api/v1/user_wallet/get_wait_collect_coin")
    @Headers("url_name:v")
    fun getCollectCoin(@QueryMap params: Map<String, String>): Flowable<ResponseBean<CoinListData>>

    @GET("/api/v1/user_wallet/share_coin")
    @Headers("url_name:v")
    fun getShareCoin(@QueryMap params: Map<String, String>): Flowable<ResponseBean<ShareData>>

}
