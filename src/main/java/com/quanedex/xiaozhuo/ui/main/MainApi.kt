/*
 * Retrofit service for the navigation, membership window, server config, banner, clock-in alert,
 * new-user coin tips, alert report and position endpoints. Each method returns an RxJava Flowable
 * that emits the parsed response.
 */
package com.quanedex.xiaozhuo.ui.main

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.mine.bean.ClickInBean
import com.quanedex.xiaozhuo.utils.MembershipBean
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Every method carries the same url_name header and sends its parameters as URL query values, so
 * the POST calls send no form or JSON body. Five results are wrapped in ResponseBean, and the
 * other three use their own bean types.
 */
interface MainApi {
    /**
     * 获取主页导航页
     */
    @Headers("url_name:v")
    @GET("/api/v1/home/navigation")
    fun getMainTabData(@QueryMap params: Map<String, String>?): Flowable<MainTabBean>

    /**
     * 获取会员信息弹窗
     */
    @Headers("url_name:v")
    @GET("/api/v1/config/join_member_window")
    fun getMembership(@QueryMap params: Map<String, String>?): Flowable<MembershipBean>


    /**
     * 获取配置接口
     */
    @Headers("url_name:v")
    @GET("/api/v1/config/get_server_config")//获取配置文件接口
    fun getConfigData(@QueryMap params: Map<String, String>?): Flowable<MainConfigBean>

    /**
     * 首页banner数据
     * */
    @Headers("url_name:v")
    @GET("/api/v1/config/recommend_banner")
    fun getBanner(@QueryMap params: Map<String, String>?): Flowable<ResponseBean<BannerData>>

    /**
     * 打卡提醒
     * */
    @Headers("url_name:v")
    @GET("api/v1/home/get_clock_in_alert")
    fun getClickIn(@QueryMap params: Map<String, String>?): Flowable<ResponseBean<ClickInBean>>

    /**
     * 新用户金币提示
     * */
    @Headers("url_name:v")
    @GET("/api/v1/user_wallet/new_user_coin_tips")
    fun getCoinTips(@QueryMap params: Map<String, String>?): Flowable<ResponseBean<NewUserDialogBean>>

    /**
     * 上报触发告警行为
     * */
    @Headers("url_name:v")
    @POST("/api/v1/alert_log/report")
    fun getAlertReport(@QueryMap params: Map<String, String>?): Flowable<ResponseBean<String>>

    /**
     * 更新位置
     */
    @Headers("url_name:v")
    @POST("/api/v1/position/update")
    fun updateLocation(@QueryMap params: Map<String, String>?): Flowable<ResponseBean<String>>



}
