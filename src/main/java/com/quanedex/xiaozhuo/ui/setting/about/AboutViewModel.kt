/*
 * Loads the about-page data through the model layer and exposes it as LiveData. requestAbout
 * passes the shared public parameters to AboutModel.getAbout, wrapped in makeRequest, and the
 * callback hands each non-null AboutBean to update on abouotData.
 */
package com.quanedex.xiaozhuo.ui.setting.about

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.utils.params.PublicParams

class AboutViewModel(application: Application) : BaseViewModel(application) {
    val abouotData by lazy { MutableLiveData<AboutBean>() }
    private val mModel by lazy { ModelManager.getModel(AboutModel::class.java) } // 网络请求的实现是在Model层

    fun requestAbout() {
        makeRequest(mModel.getAbout(aboutParams(), object : ICallBack.CallBackImpl<AboutBean>() {
            override fun onNext(data: AboutBean?) {
                // A null result is dropped, so abouotData keeps its previous value.
                if (data != null) {
                    update(abouotData, data)
                }
            }
        }))
    }

    private fun aboutParams(): Map<String, String> {
        return PublicParams.paramsMap
    }
}
