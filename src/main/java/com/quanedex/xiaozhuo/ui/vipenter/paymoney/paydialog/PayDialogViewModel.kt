/*
 * Runs the payment dialog's server calls. getPayMode fetches the payment modes for the current
 * type and publishes them through payModeData. recharge submits the chosen pmCode and bankCode.
 * When the reply says payment is needed, its body is parsed into WXPayBean and sent to the WeChat
 * SDK as a PayReq. When it is not, success is stored in preferences and posted on EventBus. Both
 * requests read type, and recharge also reads isVipEnter, at call time, so callers set them first.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.config.CommonPreference
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.PayVipActivity
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.tencent.mm.opensdk.modelpay.PayReq
import org.greenrobot.eventbus.EventBus

class PayDialogViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Sent as the "type" parameter of both requests through toString, so an unset value goes out
     * as "0".
     */
    var type: Int = 0
    /**
     * Only decides which activity name recharge records as the current paying screen.
     */
    var isVipEnter = false
    val payModeData: MutableLiveData<PayModeData> by lazy { MutableLiveData<PayModeData>() }
    val payDataData: MutableLiveData<PayDataData> by lazy { MutableLiveData<PayDataData>() }
    val mModel: PayDialogModel by lazy { ModelManager.getModel(PayDialogModel::class.java) }

    fun getPayMode() {
        val request = mModel.getPayMode(payModeParams(),
            object : ICallBack.CallBackImpl<ResponseBean<PayModeData>>() {
                override fun onNext(data: ResponseBean<PayModeData>?) {
                    // A null reply, a nonzero error_code or missing data leaves payModeData
                    // unchanged, so observers get no update at all.
                    if (data != null && data.error_code == 0 && data.data != null){
                        update(payModeData, data.data!!)
                    }
                }

                override fun onError(e: String) {
                    super.onError(e)
                    // Only a transport error posts false to mFinishFlag, after the base handling
                    // has run.
                    update(mFinishFlag, false)
                }
            })
        makeRequest(request)
    }


    /**
     * Starts from the shared public parameters and adds only the type.
     */
    private fun payModeParams(): MutableMap<String, String> {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["type"] = type.toString()
        return paramsMap
    }


    fun recharge(pmCode: String, bankCode: String) {
        val paramsMap = PublicParams.getParamsMap()
        paramsMap["pmcode"] = pmCode
        paramsMap["bankcode"] = bankCode
        paramsMap["type"] = type.toString()

        // The name is stored before the request is sent, so it stays set even when the recharge
        // later fails.
        if(isVipEnter){
            XiaoZhuoApplication.now_pay_activity_name = PayVipActivity::class.java.name
        }else{
            XiaoZhuoApplication.now_pay_activity_name = WebViewActivity::class.java.name
        }

        val request = mModel.recharge(paramsMap,
            object : ICallBack.CallBackImpl<ResponseBean<PayData>>() {
                override fun onNext(data: ResponseBean<PayData>?) {
                    //如果data不为空 并且 error_code为0 代表请求成功
                    if (data != null && data.error_code == 0 && data.data!=null) {
                        // A successful reply whose is_need_pay is neither 1 nor 0 matches neither
                        // branch, so nothing happens.
                        if(data.data!!.is_need_pay == 1){
                            //需要支付时，隐藏loading
                            update(mShowLoadingDialog, false)

                            //打开微信  开始支付流程
                            payByWechat(data.data!!.data.body)
                        }else if(data.data!!.is_need_pay == 0){
                            //不需要支付，调用支付成功方法
                            CommonPreference.setStringValue("ispay","1")
                            EventBus.getDefault().post("支付成功")
                        }
                    }else if(data != null) {
                        update(mShowLoadingDialog, false)
                        update(mToastString, data.message)
                    }
                }
            })
        makeRequest(request)
    }

    private fun payByWechat(responseData: String) {
        // body is a JSON string nested inside the reply, so it is parsed separately here.
        val payData = GsonUtils.fromJson(responseData, WXPayBean::class.java)

        //拉起微信支付（570425345 为支持支付的最低微信 API 版本）
        if (XiaoZhuoApplication.wxapi.wxAppSupportAPI < 570425345) {
            update(mToastString, "目前您的微信版本过低或未安装微信，需要安装微信才能使用")
            return
        }

        val request = PayReq()
        request.appId = XiaoZhuoApplication.APP_ID
        // The order fields are copied unchanged from the parsed server reply into the SDK request.
        request.partnerId = payData.partnerid
        request.prepayId = payData.prepayid
        request.nonceStr = payData.noncestr
        request.timeStamp = payData.timestamp
        request.packageValue = payData.`package`
        request.sign = payData.sign
        request.extData = "app data"

        // sendReq returns before payment finishes, and the outcome arrives later through the SDK's
        // response callback, not here.
        XiaoZhuoApplication.wxapi.sendReq(request)
    }
}
