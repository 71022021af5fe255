/*
 * Backs a small-class payment dialog. It first fetches the payment modes for classId and num, then
 * creates an order for the chosen pmCode and bankCode. When the server says payment is needed, it
 * passes the returned body to the WeChat SDK. Both requests read classId and num, so these must be
 * assigned first. Results reach the UI through payModeData, payResult and finish, plus the
 * inherited toast and loading values, while a HandlePayEvent on EventBus reports whether order
 * creation succeeded.
 */
package com.quanedex.xiaozhuo.ui.order.pay

import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.order.orderdetail.OrderDetailModel
import com.quanedex.xiaozhuo.ui.order.orderdetail.PayModeData
import com.quanedex.xiaozhuo.ui.smallclass.SmallClassCreateOrder
import com.quanedex.xiaozhuo.ui.smallclass.SmallClassModel
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog.WXPayBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.tencent.mm.opensdk.modelpay.PayReq

import org.greenrobot.eventbus.EventBus

class SmallClassPayDialogViewModel(application: Application) : BaseViewModel(application) {

    private val mOrderDetailModel by lazy {
        ModelManager.getModel(OrderDetailModel::class.java)
    }
    private val mSmallClassModel by lazy {
        ModelManager.getModel(SmallClassModel::class.java)
    }

    /**
     * Holds the server error_code of a failed order creation; it is never set on success.
     */
    val payResult by lazy { MutableLiveData<Int>() }

    /**
     * Becomes true after every successful order creation, whether or not WeChat payment was
     * started.
     */
    val finish by lazy { MutableLiveData<Boolean>() }

    val payModeData by lazy { MutableLiveData<PayModeData>() }

    /**
     * classId and num must be set before getSmallClassPayMode or pay runs, or reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var classId: String

    lateinit var num: String


    fun getSmallClassPayMode() {

        val params = PublicParams.paramsMap.apply {
            put("class_id", classId)
            put("num", num)
        }
        makeRequest(mSmallClassModel.getSmallClassPayMode(params, object : ICallBack.CallBackImpl<ResponseBean<PayModeData>>() {


                    override fun onNext(data: ResponseBean<PayModeData>?) {
                        // Only error_code 0 updates payModeData; any other response leaves the
                        // previous value in place.
                        if (data != null && data.error_code == 0) {
                            update(payModeData, data.data!!)
                        }
                    }
                })
        )
    }


    fun pay(pmCode: String, bankCode: String, context: Context) {
        val params = PublicParams.paramsMap.apply {
            put("pmcode", pmCode)
            put("bankcode", bankCode)
            put("class_id", classId)
            put("num", num)

        }
        makeRequest(mSmallClassModel.getSmallClasscreateOrder(params, object : ICallBack.CallBackImpl<ResponseBean<SmallClassCreateOrder>>() {


                    override fun onNext(data: ResponseBean<SmallClassCreateOrder>?) {
                        if (data != null && data.error_code == 0 && data.data != null) {
                            EventBus.getDefault().post(HandlePayEvent("1"))

                            update(mShowLoadingDialog, false)

                            // Any is_need_pay other than 0, null included, starts WeChat payment;
                            // 0 goes straight to finish.
                            if (data.data?.is_need_pay != 0) {
                                payByWechat(data.data?.data?.body!!)
                            }

                            // Sent right after the SDK request, so closing the dialog does not
                            // wait for the payment outcome.
                            update(finish, true)


                        } else {
                            // A null response posts no event and changes no LiveData.
                            if (data != null) {
                                EventBus.getDefault().post(HandlePayEvent("0"))
                                update(payResult, data.error_code)
                                if (!TextUtils.isEmpty(data.message)) {
                                    update(mToastString, data.message)
                                }
                            }
                        }
                    }

                })
        )
    }


    /**
     * 处理微信支付
     */
    fun payByWechat(responseData: String) {

        // The body is a JSON string whose fields are copied one by one into the PayReq below.
        val response = GsonUtils.fromJson(responseData, WXPayBean::class.java)
        //检查微信版本是否支持支付
        val isPaySupported = XiaoZhuoApplication.wxapi.wxAppSupportAPI >= 0x22000001
        // Below the threshold the method only shows a toast; pay still posts finish afterwards.
        if (!isPaySupported) {
            update(mToastString, "目前您的微信版本过低或未安装微信，需要安装微信才能使用")
            return
        }

        val req = PayReq()
        req.appId = response.appid
        req.partnerId = response.partnerid
        req.prepayId = response.prepayid
        req.nonceStr = response.noncestr
        req.timeStamp = response.timestamp
        req.packageValue = response.`package`
        req.sign = response.sign


        req.extData = "app data"

        // This method does not observe the payment result.
        XiaoZhuoApplication.wxapi.sendReq(req)
    }


}
