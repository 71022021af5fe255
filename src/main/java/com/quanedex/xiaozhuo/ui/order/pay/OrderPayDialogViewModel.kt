/*
 * Runs a payment dialog through a chain of three requests: getOrderNo resolves an order number
 * from payId, getPayMode loads the payment modes for it, and pay fetches payment info whose body
 * goes to the WeChat SDK. payId must be set before getOrderNo runs. orderNo is only assigned in
 * getPayMode, so calling pay before that throws on the lateinit read. Results reach the UI through
 * payModeData, payResult and the base-class toast, loading and finish fields.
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
import com.quanedex.xiaozhuo.ui.order.OrderStatusEvent
import com.quanedex.xiaozhuo.ui.order.orderdetail.OrderDetailModel
import com.quanedex.xiaozhuo.ui.order.orderdetail.OrderNoData
import com.quanedex.xiaozhuo.ui.order.orderdetail.PayData
import com.quanedex.xiaozhuo.ui.order.orderdetail.PayModeData
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog.WXPayBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.tencent.mm.opensdk.modelpay.PayReq
import org.greenrobot.eventbus.EventBus

class OrderPayDialogViewModel(application: Application) : BaseViewModel(application) {

    lateinit var payId : String
    lateinit var orderNo: String

    private val mOrderDetailModel: OrderDetailModel by lazy {
        ModelManager.getModel(OrderDetailModel::class.java)
    }
    val payResult by lazy {
        MutableLiveData<Int>()
    }

    val payModeData by lazy {
        MutableLiveData<PayModeData>()
    }


    fun getOrderNo(){
        val params = PublicParams.getParamsMap()
        // payId is read here, so it must be assigned first or the lateinit access throws.
        params["pay_id"] = payId
        makeRequest(mOrderDetailModel.getOrderNo(params, object : ICallBack.CallBackImpl<ResponseBean<OrderNoData>>() {
            override fun onNext(data: ResponseBean<OrderNoData>?) {
                if(data != null && data.error_code == 0){
                    // On success the chain continues at once; a code of 0 with null data would
                    // throw here.
                    getPayMode(data.data!!)
                }else if (data != null && data.error_code == 4111057){

                    // Error code 4111057 posts true to mFinishFlag, while a transport error in
                    // onError posts false, so observers can tell the two apart.
                    update(mFinishFlag, true,)
                }
                // Any non-empty server message is shown as a toast, on success as well as failure.
                if(!TextUtils.isEmpty(data?.message)){
                    update(mToastString, data!!.message)
                }
            }

            override fun onError(e: String) {
                super.onError(e)
                update(mFinishFlag,false)
            }
        }))
    }
    /**
     * 获取支付方式接口
     */
    fun getPayMode(data: OrderNoData) {
        // The order number is kept in this field because pay reads it from here, not from a
        // parameter.
        orderNo = data.order_no
        val params = PublicParams.getParamsMap()
        params["order_no"] = orderNo
        makeRequest(mOrderDetailModel.getPayMode(params,object : ICallBack.CallBackImpl<ResponseBean<PayModeData>>(){
            override fun onNext(data: ResponseBean<PayModeData>?) {
                // Non-zero codes are dropped with no toast, so payModeData just never updates.
                if(data != null && data.error_code == 0){
                    update(payModeData,data.data!!)
                }
            }
        }))
    }
    /**
     * 支付接口
     */
    fun pay(pmCode : String, bankCode : String, orderId: String, orderType: String, context: Context){
        val params = PublicParams.getParamsMap()
        params["pm_code"] = pmCode
        params["bank_code"] = bankCode
        params["order_no"] = orderNo
        // The dialog's activity class name is recorded on the application before the request goes
        // out.
        XiaoZhuoApplication.now_pay_activity_name = OrderPayDialogActivity::class.java.name
        makeRequest(mOrderDetailModel.getPayInfo(params,object : ICallBack.CallBackImpl<ResponseBean<PayData>>(){
            override fun onNext(data: ResponseBean<PayData>?) {
                if(data != null && data.error_code == 0 && data.data != null){
                    // The loading dialog is hidden only on this branch; the failure branch leaves
                    // it as is.
                    update(mShowLoadingDialog, false)
                    payByWechat(data.data!!.body)
                }else if (data != null){
                    // On failure an OrderStatusEvent is posted and the raw error_code is pushed to
                    // payResult for the observer to act on.
                    EventBus.getDefault().post(OrderStatusEvent())
                    update(payResult, data.error_code)
                }
                if(!TextUtils.isEmpty(data?.message)){
                    update(mToastString, data!!.message)
                }
            }
        }))
    }

    private fun payByWechat(responseData: String) {
        // The pay body is a JSON string that is parsed into the fields of the WeChat request.
        val wXPayBean: WXPayBean = GsonUtils.fromJson(responseData, WXPayBean::class.java)
        val api = XiaoZhuoApplication.wxapi
        // If the installed WeChat reports a supported API level below this threshold, the user
        // gets a toast and no request is sent.
        if (api.getWXAppSupportAPI() < 0x22000001) {
            update(mToastString, "目前您的微信版本过低或未安装微信，需要安装微信才能使用")
            return
        }
        val req = PayReq()
        req.appId = wXPayBean.appid
        req.partnerId = wXPayBean.partnerid //微信支付分配的商户号
        req.prepayId = wXPayBean.prepayid //预支付交易会话ID
        req.nonceStr = wXPayBean.noncestr
        req.timeStamp = wXPayBean.timestamp
        req.packageValue = wXPayBean.`package`
        req.sign = wXPayBean.sign
        req.extData = "app data" // optional
        api.sendReq(req)
    }
}
