/*
 * Runs a two-step payment dialog. It first fetches the pay channels for the order in orderNo, then
 * submits the chosen channel and hands the returned payload to the WeChat SDK. Both requests go
 * through makeRequest, and their callbacks publish results to LiveData: payModeData gets the
 * channels, failed shows whether the last request errored, mToastString gets server messages, and
 * mFinishLoad is set on transport errors. orderNo must be assigned before requestHigoOrderChanne
 * is called. No code here sets payResult.
 */
package com.quanedex.xiaozhuo.ui.order.pay

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.order.OrderModel
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrderChanne
import com.quanedex.xiaozhuo.ui.order.bean.HigoOrderPayBean
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog.WXPayBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 *@Description Higo支付弹窗
 */
class OrderHigoPayDialogViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Resolved through ModelManager only on first use, which is the first request.
     */
    private val mOrderModel by lazy { ModelManager.getModel(OrderModel::class.java) }


    val payResult by lazy { MutableLiveData<Int>() }
    val payModeData by lazy { MutableLiveData<ResponseBean<HigoOrderChanne>>() }
    //1、请求HIGO支付方式选择数据
    fun requestHigoOrderChanne() {
        // The parameter map is built before the request starts, so an unassigned orderNo throws
        // here, before any network call.
        makeRequest(mOrderModel.getHigoOrderChanne(orderHIGOChaneeParams(),object : ICallBack.CallBackImpl<ResponseBean<HigoOrderChanne>>() {
            override fun onNext(data: ResponseBean<HigoOrderChanne>?) {
                // Success needs a non-null body with error_code 0. A non-zero code with an empty
                // message updates no LiveData at all.
                if (data != null && data.error_code == 0) {
                    update(payModeData, data!!)
                    update(failed,false)
                } else {
                    if (data != null && !TextUtils.isEmpty(data?.message)) {
                        update(mToastString,data.message)
                    }
                }
            }

            // After the base handling, a transport error ends loading and marks failed as true.
            override fun onError(e: String) {
                super.onError(e)

                update(mFinishLoad,true)
                update(failed,true)
            }

        }))
    }

    /**
     * The caller sets this before requesting channels; it is sent as order_no.
     */
    lateinit var orderNo:String
    //请求支付改造参数
    private fun orderHIGOChaneeParams(): MutableMap<String, String> {
        val body = PublicParams.getParamsMap()
        body["order_no"] = orderNo
        body["trans_type"] = "1"
        return body
    }

    //2、请求HIGO支付弹窗
    fun requestHigoOrderPay(pmCode: String, bankCode: String, orderId:String,pay_amount:String) {
        // The dialog activity's class name goes into an application-wide field before the request,
        // so it stays set even when the request fails.
        XiaoZhuoApplication.now_pay_activity_name = OrderHigoPayDialogActivity::class.java.name
        makeRequest(mOrderModel.getHigoOrderPay(orderHIGOPayConfirmParams(pmCode, bankCode, orderId,pay_amount),object : ICallBack.CallBackImpl<ResponseBean<HigoOrderPayBean>>() {
            override fun onNext(data: ResponseBean<HigoOrderPayBean>?) {
                // This response is judged by code, not by error_code. Its data.body is a JSON
                // string that holds the WeChat payment fields.
                if (data != null && data.code == 0) {
                    payByWechat(data?.data?.body!!)
                    update(failed,false)
                } else {
                    if (data != null && !TextUtils.isEmpty(data?.message)) {
                        update(mToastString,data.message)
                    }
                }
            }

            override fun onError(e: String) {
                super.onError(e)

                update(mFinishLoad,true)
                update(failed,true)
            }
        }))

    }

    //请求支付改造参数
    private fun orderHIGOPayConfirmParams(pmCode: String, bankCode: String, orderId:String,pay_amount:String): MutableMap<String, String> {
        val body = PublicParams.getParamsMap()
        // Every confirm request sends these two fixed flags, plus the four arguments unchanged.
        body["pay_type"] = "2"
        body["sdk_support_flag"] = "1"
        body["pm_code"] = pmCode
        body["bank_code"] = bankCode
        body["pay_order_id"] = orderId
        body["pay_amount"] = pay_amount
        return body
    }

    /**
     * 微信支付
     */
    private fun payByWechat(responseData: String) {
        // Each parsed field is copied one-to-one into PayReq below.
        val bean = GsonUtils.fromJson(responseData, WXPayBean::class.java)
        // lowest WeChat SDK version that supports payment
        if (XiaoZhuoApplication.wxapi.wxAppSupportAPI < 570425345) {
            update(mToastString,"目前您的微信版本过低或未安装微信，需要安装微信才能使用")
            return
        }
        val req = PayReq()
        req.appId = bean.appid
        req.partnerId = bean.partnerid
        req.prepayId = bean.prepayid
        req.nonceStr = bean.noncestr
        req.timeStamp = bean.timestamp
        req.packageValue = bean.`package`
        req.sign = bean.sign
        req.extData = "app data"
        // The request goes to the WeChat app, and the payment outcome does not come back through
        // this class.
        XiaoZhuoApplication.wxapi.sendReq(req)
    }
}
