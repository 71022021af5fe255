/*
 * Receives WeChat OpenSDK callbacks for login, sharing, mini-program launches and messages shown
 * from WeChat, then closes itself. onCreate and onNewIntent pass the incoming intent to an IWXAPI,
 * which calls back onReq or onResp here. A successful login code goes out on the EventBus as
 * WxLoginStatusBean. A successful share is reported to the server through InspirationModel, but
 * only when XiaoZhuoApplication holds a share feed id or share callback. Mini-program and
 * shown-message extras are opened through SchemeUtil.
 */
package com.quanedex.xiaozhuo.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.InspirationModel
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.ShareResult
import com.quanedex.xiaozhuo.ui.login.bean.WxLoginStatusBean
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXEntryActivity : Activity(), IWXAPIEventHandler {


    /**
     * Assigned in onCreate and reused by onNewIntent when WeChat returns to the existing instance.
     */
    lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The api is created and registered with the application's app id before the launching
        // intent is handed to it.
        api = WXAPIFactory.createWXAPI(this, XiaoZhuoApplication.APP_ID, false)

        api.registerApp(XiaoZhuoApplication.APP_ID)
        intent = intent
        api.handleIntent(intent, this)

    }

    override fun onNewIntent(intent: Intent?) {
        // setIntent keeps getIntent pointing at the latest WeChat intent.
        setIntent(intent)
        api.handleIntent(intent, this)
        super.onNewIntent(intent)
    }

    /**
     * Only show-message requests are acted on, but every request finishes the activity.
     */
    override fun onReq(req: BaseReq) {
        if (req.type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            goToShowMsg(req as ShowMessageFromWX.Req)
        }
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Any other response type leaves the activity open. finish is called first, but the
        // activity only closes after this callback returns, so the branches below still run.
        if (resp is SendAuth.Resp || resp is SendMessageToWX.Resp || resp is WXLaunchMiniProgram.Resp) {


            finish()

            when (resp.type) {
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    // A non-zero errCode, such as a cancelled authorisation, posts no event at
                    // all.
                    if (resp.errCode == 0) {
                        var code = (resp as SendAuth.Resp).code
                        EventBus.getDefault().post(WxLoginStatusBean(code))
                        finish()
                    }
                }

                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                    if (resp.errCode == 0) {
                        // The feed id takes precedence: when both fields are set, only the share
                        // count is reported and shareCallback stays set.
                        if (XiaoZhuoApplication.shareFeedId != null) {
                            var paramsMap = PublicParams.getParamsMap();
                            paramsMap["id"] = XiaoZhuoApplication.shareFeedId!!
                            ModelManager.getModel(InspirationModel::class.java).addShareNum(
                                paramsMap,
                                object : ICallBack.CallBackImpl<ResponseBean<ShareResult>>() {
                                    override fun onNext(data: ResponseBean<ShareResult>?) {
                                        // The toast shows only when a response arrives with
                                        // error_code 0. shareFeedId is cleared whenever onNext
                                        // runs, whatever the error code.
                                        var result = ""
                                        data?.let {
                                            if (it.error_code == 0) {
                                                result = it.data!!.result
                                            }
                                        }
                                        if (result.isNotEmpty()) {
                                            ToastUtil.show(
                                                this@WXEntryActivity,
                                                result
                                            )
                                        }
                                        XiaoZhuoApplication.shareFeedId = null


                                    }
                                }
                            )
                        } else if (XiaoZhuoApplication.shareCallback != null) {
                            var paramsMap = PublicParams.getParamsMap()
                            paramsMap["share_callback"] =
                                XiaoZhuoApplication.shareCallback!!
                            ModelManager.getModel(InspirationModel::class.java)
                                .shareCallback(
                                    paramsMap,
                                    object :
                                        ICallBack.CallBackImpl<ResponseBean<Any>>() {
                                        override fun onNext(data: ResponseBean<Any>?) {
                                            // shareCallback is cleared only when the server
                                            // returns a non-empty message; otherwise it stays set
                                            // for a later share.
                                            data?.message?.let {
                                                if (it.isNotEmpty()) {
                                                    ToastUtil.show(
                                                        this@WXEntryActivity, it
                                                    )
                                                    XiaoZhuoApplication.shareCallback =
                                                        null
                                                }
                                            }

                                        }

                                    })
                        }

                        finish()
                    }
                }
                ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> {
                    // A failed launch opens nothing; on success, the mini program's extMsg is
                    // opened as a web page or scheme.
                    if (resp.errCode == 0) {
                        var req = resp as WXLaunchMiniProgram.Resp
                        //拿到了微信返回的各种数据extMsg 根据自己的需求做操作


                        SchemeUtil.openWebViewOrScheme(this, req.extMsg)


                    }
                }
            }


        }
    }

    /**
     * Treats the message's media object as a WXAppExtendObject and opens its extInfo only when
     * that is non-empty; the activity finishes either way.
     */
    private fun goToShowMsg(showReq: ShowMessageFromWX.Req) {
        val wxMsg: WXMediaMessage = showReq.message
        val obj: WXAppExtendObject = wxMsg.mediaObject as WXAppExtendObject
        StringBuffer().append("description: ").append(wxMsg.description).append("\n")
            .append("extInfo: ").append(obj.extInfo).append("\n").append("filePath: ")
            .append(obj.filePath)
        if (!obj.extInfo.isNullOrEmpty()) {
            SchemeUtil.openWebViewOrScheme(this, obj.extInfo)

        }
        finish()

    }


}
