/*
 * Offers app-wide one-call helpers for the push endpoints, each building its request from
 * PublicParams.pushParamsMap. getDeviceId stores the server's deviceId in preferences when the
 * response data is a map. updateDeviceToken sends the same parameters with no callback and ignores
 * the response.
 */
package com.quanedex.xiaozhuo.utils.xg

import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.params.PublicParams

object PushUtil {
    /**
     * Fetched from ModelManager on first use, then reused by every call.
     */
    val mModel: PushModel by lazy { ModelManager.getModel(PushModel::class.java) }
    fun getDeviceId() {
        val params = PublicParams.pushParamsMap
        mModel.getDeviceId(params, object : ICallBack.CallBackImpl<ResponseBean<Any>>() {
            override fun onNext(beanObj: ResponseBean<Any>?) {
                val data = beanObj

                // A null bean or a payload that is not a map leaves the stored device ID as it
                // was. The smart cast does not carry over to data.data, so the next line casts
                // again.
                if (data?.data is Map<*, *>) {
                    val deviceId = (data.data as Map<*, *>)["deviceId"]
                    PreferenceUtils.setDeviceId(deviceId.toString())
                }
            }
        })
    }

    fun updateDeviceToken() {
        val params = PublicParams.pushParamsMap

        mModel.getUpdateDeviceToken(params, null)
    }
}
