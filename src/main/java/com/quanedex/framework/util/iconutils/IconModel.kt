/*
 * Exposes IconApi calls as callback-style methods: each one calls the mService proxy and chains
 * request with the caller's callback. The ResourceSubscriber it returns is Disposable, so callers
 * can keep it to cancel the request.
 */
package com.quanedex.framework.util.iconutils

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.subscribers.ResourceSubscriber

import okhttp3.MultipartBody

object IconModel : BaseModelImpl<IconApi>() {
    override fun getService(): Class<IconApi> = IconApi::class.java

    fun uploadIcon(url: String,part: MultipartBody.Part,callBack: ICallBack.CallBackImpl<UploadIconReturnBean>): ResourceSubscriber<UploadIconReturnBean> =
        mService.uploadIcon(url,part).request(callBack)

    fun getImageInfoByIds(params: Map<String, String>,
                          callBack: ICallBack.CallBackImpl<ResponseBean<List<ImageInfo>>>): ResourceSubscriber<ResponseBean<List<ImageInfo>>> =
        mService.getImageByIds(params).request(callBack)


    /**
     * Unlike the other two methods, this callback may be null.
     */
    fun checkLoginStatus(params: Map<String, String>,
                          callBack: ICallBack.CallBackImpl<ResponseBean<Any>>?): ResourceSubscriber<ResponseBean<Any>> =
        mService.checkLoginStatus(params).request(callBack)
}
