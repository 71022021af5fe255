/*
 * Fetches the payment-success page content through PayDialogModel.getRechargeSuccessInfo, using
 * the public parameter map. The result is published on payResultData for the activity to observe.
 * Only a response with error_code 0 and non-null data reaches update.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.payresult

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog.PayDialogModel
import com.quanedex.xiaozhuo.utils.params.PublicParams

class PayResultViewModel(application: Application) : BaseViewModel(application) {

    /**
     * The same instance is observed by the activity and fed by onNext.
     */
    val payResultData by lazy { MutableLiveData<PayResultData>() }

    private val mPaySuccessModel by lazy { ModelManager.getModel(PayDialogModel::class.java) }

    //支付成功页面信息
    fun getPaySuccessInfo() {
        makeRequest(
            mPaySuccessModel.getRechargeSuccessInfo(PublicParams.getParamsMap(),
                object : ICallBack.CallBackImpl<ResponseBean<PayResultData>>() {
                    override fun onNext(bean: ResponseBean<PayResultData>?) {
                        if (bean != null) {
                            // A nonzero error code or null data leaves payResultData unchanged, so
                            // the activity's observer does not fire.
                            if (bean.error_code == 0 && bean.data != null) {
                                update(payResultData, bean.data!!)
                            }
                        }
                    }
                })
        )
    }
}
