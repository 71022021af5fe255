/*
 * Requests goods detail data through GoodsInfoApi and passes the call with its callback to the
 * inherited request helper.
 */
package com.quanedex.xiaozhuo.ui.goods

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.subscribers.ResourceSubscriber

class GoodsInfoModel :
    BaseModelImpl<GoodsInfoApi>() {

    /**
     * Supplies the API interface class to the base model.
     */
    override fun getService(): Class<GoodsInfoApi> {
        return GoodsInfoApi::class.java
    }

    fun getGoodsInfoData(
        params: Map<String, String>,
        callback: ICallBack<ResponseBean<GoodsInfoBean>>
    ): ResourceSubscriber<ResponseBean<GoodsInfoBean>> {
        // The returned subscriber gives the caller a handle on this request.
        return request(mService.getGoodsDetailData(params), callback)
    }
}
