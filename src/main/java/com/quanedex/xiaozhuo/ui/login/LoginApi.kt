/*
 * Declares the Retrofit endpoints for the login flow: an SMS code request, mobile-and-code login,
 * a WeChat code-for-token exchange, WeChat login, binding a mobile to a WeChat login, and a
 * session check. Each method takes one string map and returns an RxJava Flowable of the parsed
 * bean. getWXToken is tagged with the header url_name:wx, and every other call with url_name:v.
 */
package com.quanedex.xiaozhuo.ui.login

import com.quanedex.xiaozhuo.ui.login.bean.LoginBean
import com.quanedex.xiaozhuo.ui.login.bean.LoginInformationBean
import com.quanedex.xiaozhuo.ui.login.bean.SendCodeBean
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface LoginApi {

    /**
     * 获取验证码
     * @param params 参数Map
     */
    @Headers("url_name:v")
    @GET("/api/v1/sms/verify_code")
    fun getSendCode(@QueryMap params: Map<String, String>): Flowable<SendCodeBean>

    /**
     * 手机号+验证码登录
     * @param params 参数Map
     */
    @Headers("url_name:v")
    @POST("/api/v1/account/mobile_login")
    fun getCodeLogin(@QueryMap params: Map<String, String>): Flowable<LoginBean>


    /**
     * 微信登录-获取微信token
     * @param params 参数Map
     */
    @Headers("url_name:wx")
    @POST("/sns/oauth2/access_token")
    fun getWXToken(@QueryMap params: Map<String, String>): Flowable<WXTokenBean>

    /**
     * 微信登录
     * @param params 参数Map
     */
    @Headers("url_name:v")
    @POST("/api/v1/account/login3rd")
    fun getWXLogin(@QueryMap params: Map<String, String>): Flowable<LoginBean>

    /**
     * 微信登录-绑定手机号
     * @param params 参数Map
     */
    @Headers("url_name:v")
    @POST("/api/v1/account/wechat_mobile_bind_login")
    fun getWXLoginBindMobile(@QueryMap params: Map<String, String>): Flowable<LoginBean>

    /**
     * 获取登录信息
     * @param params 参数Map
     */
    @GET("/api/v1/session/isLogin")
    @Headers("url_name:v")
    fun getLoginInformation(@QueryMap params: Map<String, String>): Flowable<LoginInformationBean>

}
