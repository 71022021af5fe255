/*
 * Supplies SettingApi as the service class so the base can provide mService, and wraps the logout
 * Flowable with the base request helper and the caller's callback.
 */
package com.quanedex.xiaozhuo.ui.setting

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.xiaozhuo.ui.login.bean.LogoutBean
import io.reactivex.subscribers.ResourceSubscriber

class SettingModel: BaseModelImpl<SettingApi>() {
    override fun getService(): Class<SettingApi> {
        return SettingApi::class.java
    }

    /**
     * 退出登录
     */
    fun getLogout(params: MutableMap<String, String>, callback: ICallBack<LogoutBean>):ResourceSubscriber<LogoutBean>{
        // The returned subscriber is what SettingViewModel hands to makeRequest.
        return request(
            mService.getLogout(
                params
            ),
            callback
        )
    }
}
