/*
 * Each method passes its query map to the matching PioneerGiftApi call on mService and hands the
 * resulting Flowable, with the callback, to the inherited request helper. The returned
 * ResourceSubscriber is a Disposable, so callers can cancel the request. getService supplies the
 * interface class to the base class.
 */
package com.quanedex.xiaozhuo.ui.pioneergift

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.drinklist.DrinkBannerBean

import io.reactivex.subscribers.ResourceSubscriber

class PioneerGiftModel : BaseModelImpl<PioneerGiftApi>() {
    override fun getService(): Class<PioneerGiftApi> {
        return PioneerGiftApi::class.java
    }

    fun getPionnerGiftData(
        params: MutableMap<String, String>,
        callback: ICallBack<ResponseBean<PioneerGiftBean>>
    ): ResourceSubscriber<ResponseBean<PioneerGiftBean>> {
        return request(mService.getPioneerGiftData(params), callback)
    }

    fun getHigoItemListData(
        params: MutableMap<String, String>,
        callback: ICallBack<ResponseBean<PioneerGiftBean>>
    ): ResourceSubscriber<ResponseBean<PioneerGiftBean>> {
        return request(mService.getHigoItemListData(params), callback)
    }

    /**
     * Unlike the two gift calls, this endpoint also sends a cache header.
     */
    fun getHeadBanner(
        params: MutableMap<String, String>,
        callback: ICallBack<ResponseBean<DrinkBannerBean>>
    ): ResourceSubscriber<ResponseBean<DrinkBannerBean>> {
        return request(mService.getHeadBanner(params), callback)
    }
}
