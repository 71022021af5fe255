/*
 * Wraps each LoginApi call for the view model. getService gives the base class the LoginApi
 * interface. Every other method passes the matching Flowable from the inherited mService, together
 * with the caller's callback, to the inherited request. It returns the ResourceSubscriber that
 * request produces, which is a disposable handle the caller can keep to track or cancel the call.
 */
package com.quanedex.xiaozhuo.ui.login

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.xiaozhuo.ui.login.bean.LoginBean
import com.quanedex.xiaozhuo.ui.login.bean.LoginInformationBean
import com.quanedex.xiaozhuo.ui.login.bean.SendCodeBean
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenBean

import io.reactivex.subscribers.ResourceSubscriber

class LoginModel : BaseModelImpl<LoginApi>() {

    /**
     * Returns the same interface the class is parameterised with, so the type of mService and the
     * class handed back here stay in step.
     */
    override fun getService(): Class<LoginApi> {
        return LoginApi::class.java
    }


    /**
     * The map is passed to the API unchanged. LoginViewModel builds it on top of
     * PublicParams.getParamsMap(), so any required public fields must already be in it.
     */
    fun getSendCode(params: Map<String, String>, callback: ICallBack<SendCodeBean>): ResourceSubscriber<SendCodeBean> {
        return request(mService.getSendCode(params), callback)
    }

    fun getCodeLogin(params: Map<String, String>, callback: ICallBack<LoginBean>): ResourceSubscriber<LoginBean> {
        return request(mService.getCodeLogin(params), callback)
    }

    fun getWXToken(params: Map<String, String>, callback: ICallBack<WXTokenBean>): ResourceSubscriber<WXTokenBean> {
        return request(mService.getWXToken(params), callback)
    }

    fun getWXLogin(params: Map<String, String>, callback: ICallBack<LoginBean>): ResourceSubscriber<LoginBean> {
        return request(mService.getWXLogin(params), callback)
    }

    fun getWXLoginBindMobile(params: Map<String, String>, callback: ICallBack<LoginBean>): ResourceSubscriber<LoginBean> {
        return request(mService.getWXLoginBindMobile(params), callback)
    }

    fun getLoginInformation(params: Map<String, String>, callback: ICallBack<LoginInformationBean>): ResourceSubscriber<LoginInformationBean> {
        return request(mService.getLoginInformation(params), callback)
    }
}
