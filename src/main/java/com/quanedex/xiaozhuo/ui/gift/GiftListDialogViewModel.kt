/*
 * Drives the gift list dialog. It pages through gift batches for accountId, loads the pay modes
 * for a chosen batch, and creates an order. When the server says payment is needed, it sends a
 * WeChat PayReq through the application's API object. Results from GiftListDialogModel callbacks
 * land in LiveData fields and in base-class signals such as mShowLoadingDialog, mToastString and
 * finishFlag. Payment outcomes that need no external app are posted as strings on the default
 * EventBus. accountId should be set before requestGiftListForFirst, because it is sent as
 * target_account_id on every page request.
 */
package com.quanedex.xiaozhuo.ui.gift

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog.WXPayBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.tencent.mm.opensdk.modelpay.PayReq

import org.greenrobot.eventbus.EventBus

class GiftListDialogViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Fetched from ModelManager on first access, not when the view model is constructed.
     */
    private val mModel: GiftListDialogModel by lazy {
        ModelManager.getModel(
            GiftListDialogModel::class.java
        )
    }

    //礼物单量支付信息
    val payModeData: MutableLiveData<PayModeData> by lazy { MutableLiveData<PayModeData>() }

    //礼物分单列表
    val giftList: MutableLiveData<MutableList<GiftItem>> by lazy { MutableLiveData<MutableList<GiftItem>>().apply {
        // Starts as an empty list rather than null, so onNext can clear or append to the list it
        // holds and then republish that same list.
        value = mutableListOf()
    } }

    val title: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /**
     * p is the next page number to request: it is reset to 1 for a fresh load and advanced after
     * each list response. size is the page length sent to the server.
     */
    var p = 1
    var size = 20
    var accountId: String = ""

    fun requestGiftListForFirst(){
        p = 1
        requestGiftList()
    }

    fun requestGiftList() {
        update(mShowLoadingDialog, true)

        val params = PublicParams.getParamsMap().apply {
            put("p", p.toString())
            // The qualifier is needed because inside apply on the map, a bare size would resolve
            // to the map's own entry count.
            put("size", this@GiftListDialogViewModel.size.toString())
            put("target_account_id",accountId)
        }

        makeRequest(mModel.getGiftList(params, object: ICallBack.CallBackImpl<ResponseBean<GiftData>>(){
            override fun onNext(data: ResponseBean<GiftData>?) {

                // Page 1 clears the held list first, so a fresh load replaces it and later pages
                // append. For example, the first call sends p=1, clears the list and sets p to 2;
                // the next call sends p=2 and appends its items.
                val currGiftList = giftList.value
                if(p == 1){
                    currGiftList!!.clear()
                }
                // p advances on every response, whatever its error_code.
                p++


                if(data != null && data.error_code == 0 && data.data != null){

                    update(title,data.data!!.title)

                    // An empty page turns off load-more; the empty result is still appended and
                    // republished.
                    if(data.data!!.list.isEmpty()){
                        update(mCloseLoadMore,true)
                    }

                    currGiftList!!.addAll(data.data!!.list)
                    update(giftList,currGiftList)
                }else if(data!!.error_code == 4161222 || data.error_code == 4190027 || data.error_code == 4133202
                    || data.error_code == 4161240 || data.error_code == 4161241 ){
                    update(finishFlag,true)
                } else{
                    update(mToastString,data.message)
                }
                // Runs after whichever of the three branches handled the response.
                update(mShowLoadingDialog, false)
            }

            override fun onError(e: String) {
                // A failed request also closes the dialog.
                super.onError(e)
                update(finishFlag, true)
            }
        }))
    }

    fun getPayMode(batchId : String) {
        val params = PublicParams.getParamsMap().apply {
            put("batch_id",batchId)
        }
        makeRequest(mModel.getPayMode(params, object : ICallBack.CallBackImpl<ResponseBean<PayModeData>>(){
            override fun onNext(data: ResponseBean<PayModeData>?) {
                data?.run {
                    if(data.error_code == 0){
                        // The response is stamped with the requested batch id before publishing,
                        // so observers of payModeData can tell which batch the modes belong to;
                        // only error_code 0 publishes anything.
                        data.data!!.batch_id = batchId
                        update(payModeData, data.data!!)
                    }
                }

            }

        }))

    }

    fun giftCreateOrder(toId :String,batchId: String,num: String,pmCode : String,bankCode : String){
        val params = PublicParams.getParamsMap().apply {
            put("to_account_id", toId)
            put("gift_relation_id",batchId)
            put("num",num)
            put("pmcode",pmCode)
            put("bankcode",bankCode)
        }
        // Set before the request is made, so it holds this activity's name even if the request
        // later fails.
        XiaoZhuoApplication.now_pay_activity_name = GiftListDialogActivity::class.java.name

        makeRequest(mModel.createOrder(params, object :ICallBack.CallBackImpl<ResponseBean<PayData>>(){
            override fun onNext(data: ResponseBean<PayData>?) {
                if(data != null && data.error_code == 0 && data.data != null){
                    // is_need_pay is converted with toInt(). A value of 1 hides the loader and
                    // launches WeChat payment with the order body; 0 posts a success string. Any
                    // other value, or null, does nothing.
                    if(data.data!!.is_need_pay?.toInt() == 1){
                        update(mShowLoadingDialog,false)
                        payByWechat(data.data!!.data.body)
                    }else if(data.data!!.is_need_pay?.toInt() == 0){
                        EventBus.getDefault().post("支付成功")
                    }
                } else if (data != null) {
                    // A non-zero error_code or missing data posts a failure string and toasts the
                    // server message; a null response does nothing.
                    EventBus.getDefault().post("支付失败")
                    update(mToastString,data.message)
                }
            }

        }))
    }

    /**
     * 调用微信支付
     */
    private fun payByWechat(responseData: String){
        // The order body is a JSON string parsed into WXPayBean, whose fields are copied one by
        // one into the PayReq below.
        val bean = GsonUtils.fromJson(responseData, WXPayBean::class.java)
        // minimum WeChat API level that supports payment
        if (XiaoZhuoApplication.wxapi.wxAppSupportAPI < 570425345) {
            update(mToastString,"目前您的微信版本过低或未安装微信，需要安装微信才能使用")
            // Returns before any PayReq is built when the installed client reports a lower API
            // level.
            return
        }
        val req = PayReq()
        req.appId = XiaoZhuoApplication.APP_ID
        req.partnerId = bean.partnerid
        req.prepayId = bean.prepayid
        req.nonceStr = bean.noncestr
        req.timeStamp = bean.timestamp
        req.packageValue = bean.`package`
        req.sign = bean.sign
        req.extData = "app data"
        XiaoZhuoApplication.wxapi.sendReq(req)// 调用微信支付
    }
}
