/*
 * Drives the login screens. Each public request method builds a parameter map on
 * PublicParams.getParamsMap(), sends it through LoginModel via makeRequest, and posts the result
 * to its own LiveData. The WeChat path runs in order: requestWXToken exchanges the authorization
 * code, and its WXTokenBean feeds requestWXLogin. The bind call takes the same four token fields
 * from a WXTokenParcelable, plus a mobile and code. A successful session check in
 * requestLoginInformation also starts the WebSocket and the clock sync.
 */
package com.quanedex.xiaozhuo.ui.login

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.net.netclient.NetClient
import com.quanedex.framework.data.net.webscoket.WebSocketManager
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.im.util.IMClock
import com.quanedex.xiaozhuo.ui.login.bean.LoginBean
import com.quanedex.xiaozhuo.ui.login.bean.LoginInformationBean
import com.quanedex.xiaozhuo.ui.login.bean.SendCodeBean
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenBean
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenParcelable
import com.quanedex.xiaozhuo.utils.params.PublicParams

class LoginViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Each LiveData is created on first access. There is one per request, so observers can tell
     * the results apart even though three of them carry LoginBean.
     */
    val sendCodeData by lazy { MutableLiveData<SendCodeBean>() }
    val codeLoginData by lazy { MutableLiveData<LoginBean>() }
    val wXTokenData by lazy { MutableLiveData<WXTokenBean>() }
    val wXLoginData by lazy { MutableLiveData<LoginBean>() }
    val wXLoginBindMobileData by lazy { MutableLiveData<LoginBean>() }
    val loginInformationData by lazy { MutableLiveData<LoginInformationBean>() }

    /**
     * Obtained from ModelManager on the first request, not when the view model is built.
     */
    private val mModel by lazy {
        ModelManager.getModel(LoginModel::class.java)
    }

    /**
     * 请求验证码
     */
    fun requestSendCode(mobile: String) {
        makeRequest(mModel.getSendCode(sendCodeParams(mobile), object : ICallBack.CallBackImpl<SendCodeBean>() {
            override fun onNext(data: SendCodeBean?) {
                update(sendCodeData, data!!)
            }
        }))
    }

    /**
     * Adds the mobile and a fixed type of loginXZ to the shared public parameters.
     */
    private fun sendCodeParams(mobile: String): Map<String, String> = PublicParams.getParamsMap().apply {
        put("mobile", mobile)
        put("type", "loginXZ")
    }

    /**
     * 手机号+验证码登录
     */
    fun requestCodeLogin(mobile: String, verifycode: String) {
        makeRequest(mModel.getCodeLogin(codeLoginParams(mobile, verifycode), object : ICallBack.CallBackImpl<LoginBean>() {
            override fun onNext(data: LoginBean?) {
                // A null result is skipped, so the LiveData keeps its last value and observers get
                // no new event.
                data?.apply {
                    update(codeLoginData, data)
                }
            }
        }))
    }

    private fun codeLoginParams(mobile: String, verifycode: String): Map<String, String> = PublicParams.getParamsMap().apply {
        put("mobile", mobile)
        put("verifycode", verifycode)
    }

    /**
     * 使用code换取access_token
     */
    fun requestWXToken(code: String) {
        makeRequest(mModel.getWXToken(wxTokenParams(code), object : ICallBack.CallBackImpl<WXTokenBean>() {
            override fun onNext(data: WXTokenBean?) {
                data?.apply {
                    update(wXTokenData, data)
                }
            }
        }))
    }

    /**
     * These are the OAuth2 code-exchange fields: the one-time code, app id, app secret and
     * grant_type authorization_code.
     */
    private fun wxTokenParams(code: String): Map<String, String> = PublicParams.getParamsMap().apply {
        put("code", code)
        put("secret", XiaoZhuoApplication.app_secret)
        put("appid", XiaoZhuoApplication.APP_ID)
        put("grant_type", "authorization_code")
    }

    /**
     * 微信登录
     */
    fun requestWXLogin(wxTokenBean: WXTokenBean) {
        makeRequest(mModel.getWXLogin(wxLoginParams(wxTokenBean), object : ICallBack.CallBackImpl<LoginBean>() {
            override fun onNext(data: LoginBean?) {
                data?.apply {
                    update(wXLoginData, data)
                }
            }
        }))
    }

    /**
     * Forwards the four token fields under the server's key names. For example, openid is sent as
     * open_id and access_token as wx_access_token.
     */
    private fun wxLoginParams(wxTokenBean: WXTokenBean): Map<String, String> = PublicParams.getParamsMap().apply {
        put("open_id", wxTokenBean.openid)
        put("unionid", wxTokenBean.unionid)
        put("wx_access_token", wxTokenBean.access_token)
        put("refresh_token", wxTokenBean.refresh_token)
    }

    /**
     * 微信登录-绑定手机号
     */
    fun requestWXLoginBind(wxTokenParcelable: WXTokenParcelable, mobile: String, verifycode: String) {
        makeRequest(mModel.getWXLoginBindMobile(wxLoginBindParams(wxTokenParcelable, mobile, verifycode), object : ICallBack.CallBackImpl<LoginBean>() {
            override fun onNext(data: LoginBean?) {
                data?.apply {
                    update(wXLoginBindMobileData, data)
                }
            }
        }))
    }

    /**
     * Uses the same four token keys as wxLoginParams, then adds the mobile and verification code
     * to bind.
     */
    private fun wxLoginBindParams(wxTokenParcelable: WXTokenParcelable, mobile: String, verifycode: String): Map<String, String> = PublicParams.getParamsMap().apply {
        put("open_id", wxTokenParcelable.open_id)
        put("unionid", wxTokenParcelable.unionid)
        put("wx_access_token", wxTokenParcelable.wx_access_token)
        put("refresh_token", wxTokenParcelable.refresh_token)
        put("mobile", mobile)
        put("verifycode", verifycode)
    }

    /**
     * 获取登录信息
     */
    fun requestLoginInformation(token: String) {
        // Passing a single String selects the one-argument wxLoginBindParams overload below, not
        // the bind-login builder above.
        makeRequest(mModel.getLoginInformation(wxLoginBindParams(token), object : ICallBack.CallBackImpl<LoginInformationBean>() {
            override fun onNext(data: LoginInformationBean?) {
                data?.apply {
                    update(loginInformationData, data)
                    // The LiveData is updated whatever the result. Only error_code 0 continues; a
                    // null or any other code stops here.
                    if (error_code != null && error_code == 0) {
                        // For token abc, the socket URL becomes XiaoZhuoApplication.wsUrl followed
                        // by abc. It is assigned before WebSocketManager init and IMClock.syncTime
                        // run.
                        NetClient.getInstance().netConfig.wsUrl = XiaoZhuoApplication.wsUrl + token;
                        WebSocketManager.getInstance().init()
                        IMClock.syncTime()
                    }

                }
            }
        }))
    }

    /**
     * Sends the token as xz_access_token, with app fixed to xz.
     */
    private fun wxLoginBindParams(token: String): Map<String, String> = PublicParams.getParamsMap().apply {
        put("xz_access_token", token)
        put("app", "xz")
    }
}
