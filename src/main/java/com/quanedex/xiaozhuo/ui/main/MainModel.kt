/*
 * Wraps each MainApi endpoint in one method that passes the service call and its callback to the
 * inherited request helper and returns the resulting ResourceSubscriber. getService supplies the
 * MainApi class that mService is typed by, and every method calls through mService. The params map
 * is forwarded unchanged. Since ResourceSubscriber is Disposable, callers can dispose what they
 * get back.
 */
package com.quanedex.xiaozhuo.ui.main

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.mine.bean.ClickInBean
import com.quanedex.xiaozhuo.utils.MembershipBean
import io.reactivex.subscribers.ResourceSubscriber

class MainModel : BaseModelImpl<MainApi>() {
    /**
     * Returns the same MainApi type given as BaseModelImpl's type argument.
     */
    override fun getService(): Class<MainApi> {
        return MainApi::class.java
    }

    /**
     * The callback may be null here. The reply is MainTabBean itself, not wrapped in ResponseBean,
     * because MainTabBean carries its own error_code and message.
     */
    fun getMainTabData(
        params: Map<String, String>,
        callback: ICallBack<MainTabBean>?
    ): ResourceSubscriber<MainTabBean> {
        return request(
            mService.getMainTabData(params),
            callback
        )
    }

    fun getConfigData(
        params: Map<String, String>,
        callback: ICallBack<MainConfigBean>
    ): ResourceSubscriber<MainConfigBean> {
        return request(
            mService.getConfigData(params),
            callback
        )
    }

    /**
     * The banner reply comes wrapped in ResponseBean, unlike the tab and config calls.
     */
    fun getBanner(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<BannerData>>
    ): ResourceSubscriber<ResponseBean<BannerData>> {
        return request(
            mService.getBanner(params),
            callback
        )
    }

    /**
     * 位置上传
     */
    fun updateLocation(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<String>>?
    ): ResourceSubscriber<ResponseBean<String>> {
        // The callback may be null here and in getAlertReport, and the returned subscriber can
        // still be disposed.
        return request(
            mService.updateLocation(params),
            callback
        )
    }

    /**
     * 上传warning日志
     */
    fun getAlertReport(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<String>>?
    ): ResourceSubscriber<ResponseBean<String>> {
        return request(
            mService.getAlertReport(params),
            callback
        )
    }

    /**
     * 打卡
     */
    fun getClickIn(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<ClickInBean>>
    ): ResourceSubscriber<ResponseBean<ClickInBean>> {
        return request(
            mService.getClickIn(params),
            callback
        )
    }


    /**
     * The membership reply is MembershipBean itself, not wrapped in ResponseBean.
     */
    fun getMembership(
        params: Map<String, String>,
        callback: ICallBack<MembershipBean>
    ): ResourceSubscriber<MembershipBean> {
        return request(
            mService.getMembership(params),
            callback
        )
    }

    /**
     * Wraps NewUserDialogBean in ResponseBean, as getBanner and getClickIn do.
     */
    fun getCoinTips(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<NewUserDialogBean>>
    ): ResourceSubscriber<ResponseBean<NewUserDialogBean>> {
        return request(
            mService.getCoinTips(params),
            callback
        )
    }

}
