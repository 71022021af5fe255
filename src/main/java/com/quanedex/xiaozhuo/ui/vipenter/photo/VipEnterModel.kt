/*
 * Binds VipEnterApi to the base model; each method forwards its query map to one endpoint and
 * passes the Flowable and callback to the inherited request.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.subscribers.ResourceSubscriber

class VipEnterModel : BaseModelImpl<VipEnterApi>() {

    override fun getService(): Class<VipEnterApi> = VipEnterApi::class.java

    /**
     * Returning the subscriber lets callers dispose the pending request later.
     */
    fun getVipEnterInfo(params: Map<String, String>, callBack: ICallBack.CallBackImpl<VipEnterInfoBean>): ResourceSubscriber<VipEnterInfoBean> =
        request(mService.getVipEnterInfo(params), callBack)

    fun getBadImg(
        params: Map<String, String>,
        callBack: ICallBack.CallBackImpl<ResponseBean<BadImgData>>
    ): ResourceSubscriber<ResponseBean<BadImgData>> =
        request(mService.getBadImage(params), callBack)
}
