/*
 * Runs the logout request for the UI. requestLogout builds the parameters, gets a subscriber from
 * the SettingModel supplied by ModelManager, and passes it to makeRequest. A non-null result is
 * pushed into logoutData for observers.
 */
package com.quanedex.xiaozhuo.ui.setting

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.login.bean.LogoutBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

class SettingViewModel(application: Application) : BaseViewModel(application) {

    val logoutData by lazy { MutableLiveData<LogoutBean>() }

    private val mModel: SettingModel by lazy { ModelManager.getModel(SettingModel::class.java) }

    /**
     * 退出登录
     */
    fun requestLogout(token:String) {
        makeRequest(
            mModel.getLogout(
                params = logoutParams(token),
                callback = object : ICallBack.CallBackImpl<LogoutBean>() {
                    override fun onNext(data: LogoutBean?) {
                        // A null response is dropped, so observers only receive actual LogoutBean
                        // values.
                        data?.let { update(logoutData, it) }
                    }
                }
            )
        )
    }

    private fun logoutParams(token:String): MutableMap<String, String> {
        // Starts from the common request parameters, then adds the session token and the app
        // identifier; either key already in the map is overwritten.
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["xz_access_token"] = token
        paramsMap["app"] = "xz"
        return  paramsMap
    }
}
