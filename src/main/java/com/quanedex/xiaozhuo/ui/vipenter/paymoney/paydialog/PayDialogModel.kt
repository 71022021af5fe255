/*
 * Binds PayDialogApi to the base model. Each method forwards its parameter map to one endpoint and
 * hands the resulting Flowable, with the caller's callback, to the inherited request helper.
 * getPayMode maps to getPayVipMode, and getRechargeSuccessInfo maps to getRechargeSuccess.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.payresult.PayResultData

class PayDialogModel : BaseModelImpl<PayDialogApi>() {
    /**
     * Returns the interface class that mService is typed against.
     */
    override fun getService(): Class<PayDialogApi> {
        return PayDialogApi::class.java
    }

    fun recharge(params: Map<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<PayData>>) = request(mService.recharge(params), callBack)

    fun getPayMode(params: Map<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<PayModeData>>) = request(mService.getPayVipMode(params), callBack)


    fun getRechargeSuccessInfo(params: Map<String, String>, callBack: ICallBack.CallBackImpl<ResponseBean<PayResultData>>) = request(mService.getRechargeSuccess(params), callBack)
}
