/*
 * Handles a small class enrollment request from a web page: it reads the class id and head count,
 * fetches the pay mode, then creates an order. The two requests are chained. process shows the
 * WebViewFragment's loading dialog, getSmallClassPayMode's answer hides it and hands the pay mode
 * to pay, and pay's order result either opens the pay dialog or posts a HandlePayEvent on the
 * default EventBus. Both callbacks hold the context and fragment and use them when the answers
 * arrive.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.text.TextUtils

import androidx.fragment.app.Fragment

import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.scheme.WebViewFragment
import com.quanedex.xiaozhuo.ui.order.orderdetail.PayModeData
import com.quanedex.xiaozhuo.ui.order.pay.HandlePayEvent
import com.quanedex.xiaozhuo.ui.order.pay.SmallClassPayDialogActivity
import com.quanedex.xiaozhuo.ui.photogallery.video.videoedit.utils.ToastUtil
import com.quanedex.xiaozhuo.ui.smallclass.SmallClassCreateOrder
import com.quanedex.xiaozhuo.ui.smallclass.SmallClassModel
import com.quanedex.xiaozhuo.utils.params.PublicParams

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SmallClassEnrollFilter:ISchemeFilter {

   companion object {
       private const val CLASS_ID = "class_id"
       private const val NUM = "num"
   }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            // class_id must be a JSON string and num a JSON integer when present; missing values
            // become "" and 0.
            val classId = if (!paramObj.isNull(CLASS_ID)) paramObj[CLASS_ID] as String else ""
            val num = if (!paramObj.isNull(NUM)) paramObj[NUM] as Int else 0
            // Precondition: fragment must be a WebViewFragment, or the cast throws before the
            // loading dialog shows. The pay mode's answer, or its failure, hides it.
            val showFragment = fragment as WebViewFragment
            showFragment.showLoadingDialog()
            // num goes out as text, e.g. 3 becomes "3" and a missing count "0".
            getSmallClassPayMode(classId,num.toString(),context,fragment)
        }
    }


    /**
     * Requests the pay mode using the shared public params plus class_id and num. On success it
     * moves on to pay.
     */
    private fun getSmallClassPayMode(
        classId: String,
        num: String,
        context: Context,
        fragment: Fragment
    ) {
        val hashMap: MutableMap<String, String> = PublicParams.getParamsMap()
        hashMap["class_id"] = classId
        hashMap["num"] = num // 报名人数

        ModelManager.getModel(SmallClassModel::class.java).getSmallClassPayMode(
            hashMap,
            object : ICallBack.CallBackImpl<ResponseBean<PayModeData>>() {
                override fun onNext(data: ResponseBean<PayModeData>?) {
                    (fragment as WebViewFragment).dismissLoadingDialog()
                    // On error_code 0 the payload must hold data and if_alert, or the !! throws.
                    if (data != null && data.error_code == 0 ) {
                        val payModeData: PayModeData = data.data!!
                        pay(classId,num,payModeData.if_alert!!,context,payModeData)
                    } else if (!TextUtils.isEmpty(data?.message)
                        && (data == null || data.error_code != 4161222)
                        && (data == null || data.error_code != 4190027)
                        && (data == null || data.error_code != 4133205)
                        && (data == null || data.error_code != 4161240)
                        && (data == null || data.error_code != 4161241)
                    ) {
                        // A non-empty message is shown for any other code, except the five listed
                        // codes, which stay silent; e.g. code 500 with message "x" shows "x",
                        // while 4161222 shows nothing.
                        data?.message?.let { ToastUtil.show(context, it) }
                    }
                }

                // A failed request only hides the dialog; no toast or event follows.
                override fun onError(e: String) {
                    (fragment as WebViewFragment).dismissLoadingDialog()
                }
            })
    }

    /**
     * Creates the order with the first gateway's pm_code and bank_code. ifAlert chooses between
     * opening the pay dialog and posting success directly.
     */
    fun pay(classId: String,
            num: String,
            ifAlert: Int,
            context: Context,
            payMode :PayModeData) {
        val hashMap: MutableMap<String, String> = PublicParams.getParamsMap()
        // gateway_list must hold at least one entry, or get(0) or !! throws.
        val gatewayList = payMode.gateway_list?.get(0)!!
        hashMap["pmcode"] = gatewayList.pm_code//支付方式
        hashMap["bankcode"] = gatewayList.bank_code//bank
        hashMap["class_id"] = classId
        hashMap["num"] = num // 报名人数
        // This shared name is set before the request is sent, so it stays set whether the order
        // succeeds or fails.
        XiaoZhuoApplication.now_pay_activity_name =
            SmallClassPayDialogActivity::class.java.name
        ModelManager.getModel(SmallClassModel::class.java).getSmallClasscreateOrder(
            hashMap,
            object : ICallBack.CallBackImpl<ResponseBean<SmallClassCreateOrder>>() {
                override fun onNext(data: ResponseBean<SmallClassCreateOrder>?) {
                    if (data != null && data.error_code == 0 && data.data != null) {
                        // With ifAlert 1 the order body must be present for the pay dialog, or the
                        // !! throws; with any other value the dialog is skipped.
                        if(ifAlert == 1){
                            val smallClassCreateOrder: SmallClassCreateOrder? =
                                data.data
                            SmallClassPayDialogActivity.open(
                                context,
                                classId,
                                num,
                                smallClassCreateOrder?.data?.body!!,
                                payMode
                            )
                        }else{
                            // "1" is posted when the order needs no pay dialog.
                            EventBus.getDefault().post(HandlePayEvent("1"))

                        }
                    } else {
                        // "0" is posted for a null answer, a non-zero code or a missing payload,
                        // along with a toast of the server message.
                        EventBus.getDefault().post(HandlePayEvent("0"))
                        ToastUtil.show(context, data?.message)
                    }
                }
            })
    }




}
