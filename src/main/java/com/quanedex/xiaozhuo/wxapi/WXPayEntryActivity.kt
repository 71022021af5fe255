/*
 * Receives WeChat payment results, shows a toast, and broadcasts the outcome as one of three
 * string constants on the EventBus before closing. It uses the shared XiaoZhuoApplication.wxapi
 * rather than its own api. It passes the intent to that api from initPage, and again from
 * onNewIntent when the running instance is reused.
 */
package com.quanedex.xiaozhuo.wxapi

import android.content.Intent
import android.util.Log

import androidx.lifecycle.LifecycleObserver

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun getViewPage(): Int {
        return R.layout.activity_wechat_pay_result
    }

    override fun initPage() {
        XiaoZhuoApplication.wxapi.handleIntent(intent, this)
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        XiaoZhuoApplication.wxapi.handleIntent(intent, this)
    }


    // 微信发送请求到后，会回调到该方法
    override fun onReq(baseReq: BaseReq) {

    }

    //在支付界面用户点 确定或者返回键的 回调
    override fun onResp(baseResp: BaseResp) {
        Log.d("XXXXXXXXXXXXXXXXXXX", "LALLALALALLALALALLALALLA")
        if (baseResp is PayResp) {
            // Cancel is the default: ERR_OK gives paySuccess, ERR_SENT_FAILED gives payError, and
            // any other code, such as ERR_USER_CANCEL, stays payCancel.
            var message = payCancel//支付取消
            when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> message = paySuccess//支付成功

                BaseResp.ErrCode.ERR_SENT_FAILED -> message = payError //支付失败
            }
            ToastUtil.show(this, message, 0)
            // The string itself is the event, so subscribers tell outcomes apart by comparing it
            // with these constants.
            EventBus.getDefault().post(message)
        }
        // Non-payment responses post nothing but still close the activity.
        finish()


    }


    companion object {
        const val vip_continue_flag = "vip_continue"
        const val order_list_flag = ""
        const val order_detail_flag = "vip_detail"
        const val vip_enter_flag = "vip_enter"
        const val order_confirm_flag = "vip_confirm"
        const val paySuccess = "支付成功"
        const val payCancel = "支付取消"
        const val payError = "支付失败"
    }


}
