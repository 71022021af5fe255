/*
 * Issues the two payment page requests through the PayVipApi service. Each method passes the
 * service call and the caller's callback to the inherited request and returns the
 * ResourceSubscriber it yields, which the view model hands to makeRequest.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.subscribers.ResourceSubscriber

class PayVipModel : BaseModelImpl<PayVipApi>() {
    override fun getService() =  PayVipApi::class.java

    fun getVipPayInfo(
        params: MutableMap<String,String>,
        callBack: ICallBack.CallBackImpl<ResponseBean<PayVipInfoData>>
    ): ResourceSubscriber<ResponseBean<PayVipInfoData>> {
        return request(mService.getPayVipInfo(params), callBack)
    }

    fun getRecharge(
        params: MutableMap<String,String>,
        callBack: ICallBack.CallBackImpl<ResponseBean<PayChoiceBean>>
    ): ResourceSubscriber<ResponseBean<PayChoiceBean>> {
        return request(mService.getRecharge(params), callBack)
    }
}
