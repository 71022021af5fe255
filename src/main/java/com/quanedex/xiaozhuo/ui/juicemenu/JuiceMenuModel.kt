/*
 * Runs JuiceMenuApi calls through BaseModelImpl.request, which takes a Flowable and a callback and
 * returns a ResourceSubscriber. getService names the interface that mService calls. getJuiceSku
 * picks its endpoint from orderFromType: 0 calls detail_for_higo, and any other value, including
 * the default 1, calls detail. Both endpoints return JuiceSkuData, so callers handle the result
 * the same way.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.subscribers.ResourceSubscriber

class JuiceMenuModel : BaseModelImpl<JuiceMenuApi>() {

    override fun getService(): Class<JuiceMenuApi> {
        return JuiceMenuApi::class.java
    }

    /**
     * 获取饮品列表
     */
    fun getJuiceList(params: Map<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<JuiceMenuData>>): ResourceSubscriber<ResponseBean<JuiceMenuData>> =
            request(mService.getJuiceList(params), callBack)

    /**
     * 获取饮品详情
     */
    fun getJuiceSku(params: Map<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<JuiceSkuData>>,orderFromType:Int=1): ResourceSubscriber<ResponseBean<JuiceSkuData>> =
            request(if (orderFromType==0) mService.getGoodsSkuHigo(params)else mService.getJuiceSku(params), callBack)

}
