/*
 * Exposes each DrinkListApi endpoint as a method that builds the Flowable from mService and hands
 * it, with the caller's callback, to the inherited request helper. Every method returns the
 * ResourceSubscriber that request gives back, so the caller can dispose it to cancel a pending
 * call.
 */
package com.quanedex.xiaozhuo.ui.drinklist

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.volist.HotListBean
import com.quanedex.xiaozhuo.ui.volist.VOGoodsListBean
import com.quanedex.xiaozhuo.ui.volist.VOIndexBean

import io.reactivex.subscribers.ResourceSubscriber

class DrinkListModel : BaseModelImpl<DrinkListApi>() {

    /**
     * Gives the base class the API interface type, so the mService calls below resolve to
     * DrinkListApi methods.
     */
    override fun getService(): Class<DrinkListApi> {
        return DrinkListApi::class.java
    }

    /**
     * params goes to the endpoint unchanged, and this model adds no query keys, so callers must
     * supply every one.
     */
    fun getDrinkListData(
            params: Map<String, String?>,
            callback: ICallBack<ResponseBean<DrinkListBean>>
    ): ResourceSubscriber<ResponseBean<DrinkListBean>> {
        return request(mService.getDrinkListData(params), callback)
    }

    fun getDrinkHeadBanner(
        params: Map<String, String?>,
        callback: ICallBack<ResponseBean<DrinkBannerBean>>
    ): ResourceSubscriber<ResponseBean<DrinkBannerBean>> {
        return request(mService.getDrinkHeadBanner(params), callback)
    }

    fun getHotListData(
        params: Map<String, String?>,
        callback: ICallBack<ResponseBean<HotListBean>>
    ): ResourceSubscriber<ResponseBean<HotListBean>> {
        return request(mService.getHotListData(params), callback)
    }

    fun getVOIndex(
        params: Map<String, String?>,
        callback: ICallBack<ResponseBean<VOIndexBean>>
    ): ResourceSubscriber<ResponseBean<VOIndexBean>> {
        return request(mService.getVOIndex(params), callback)
    }

    fun getVOListBySeries(
        params: Map<String, String?>,
        callback: ICallBack<ResponseBean<VOGoodsListBean>>
    ): ResourceSubscriber<ResponseBean<VOGoodsListBean>> {
        return request(mService.getVOListBySeries(params), callback)
    }
}
