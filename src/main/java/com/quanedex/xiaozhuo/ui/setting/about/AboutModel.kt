/*
 * Connects AboutApi to the framework's BaseModelImpl. getService tells the base class which
 * Retrofit interface backs mService. getAbout passes that interface's Flowable and the callback to
 * request, then returns the ResourceSubscriber, which is disposable.
 */
package com.quanedex.xiaozhuo.ui.setting.about

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack

import io.reactivex.subscribers.ResourceSubscriber

class AboutModel: BaseModelImpl<AboutApi>() {
    override fun getService(): Class<AboutApi> = AboutApi::class.java

    fun getAbout(params: Map<String, String>, callback: ICallBack<AboutBean>): ResourceSubscriber<AboutBean> {
        return request(mService.getAbout(params), callback)
    }
}
