/*
 * Loads payment page info and recharge options and publishes each through its own LiveData. Both
 * requests send the shared public parameters plus type, so type must be set before calling either
 * method. A reply updates its LiveData only when data is non-null and error_code is 0; any other
 * reply is dropped.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

class PayVipViewModel(application: Application) : BaseViewModel(application){

    val mModel by lazy {
        ModelManager.getModel(PayVipModel::class.java)
    }

    val mPayVipInfoData by lazy {
        MutableLiveData<PayVipInfoData>()
    }

    val payChoice by lazy {
        MutableLiveData<ResponseBean<PayChoiceBean>>()
    }
    /**
     * Sent as the type parameter in string form: it is 0 until changed, and setting it to 2 sends
     * "2".
     */
    var type = 0
    /**
     * 获取支付页信息
     */
    fun getPayVipInfo(){
        makeRequest(mModel.getVipPayInfo(buildGetVipPayInfoParams(),object : ICallBack.CallBackImpl<ResponseBean<PayVipInfoData>>(){
            override fun onNext(data: ResponseBean<PayVipInfoData>?) {
                if(data?.data != null && data.error_code == 0){
                    update(mPayVipInfoData,data.data!!)
                }
            }
            override fun onError(e: String) {
                super.onError(e)
                // A failed page info load raises the finish flag, while a failed recharge load
                // below does not.
                update(mFinishFlag,true)
            }

        }))
    }
    fun getRecharge(){
        makeRequest(mModel.getRecharge(buildGetVipPayInfoParams(),object : ICallBack.CallBackImpl<ResponseBean<PayChoiceBean>>(){
            override fun onNext(data: ResponseBean<PayChoiceBean>?) {
                if(data?.data != null && data.error_code == 0){
                    // Publishes the whole response, not only its data.
                    update(payChoice,data)
                }
            }
            override fun onError(e: String) {
                super.onError(e)

            }

        }))
    }


    private fun buildGetVipPayInfoParams() = PublicParams.getParamsMap().apply {
            put("type",type.toString())
    }

}
