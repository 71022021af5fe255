/*
 * Launches a WeChat mini program described by the scheme parameters, using the application's
 * shared WeChat API object. user_name chooses the mini program and falls back to
 * XiaoZhuoApplication.miniProgramID when it is absent or empty. path defaults to an empty string
 * and type to 0. The request is sent only when WeChat is installed; otherwise nothing happens.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

import org.json.JSONObject

class OpenMiniProgramFilter: ISchemeFilter {

    companion object {
        private const val USER_NAME = "user_name"
        private const val PATH = "path"
        private const val TYPE = "type"

    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.apply {
            //小程序原始id
            val userName = if (has(USER_NAME)){

                if (getString(USER_NAME).isNullOrEmpty()) {//为空时使用默认小程序原始id
                    XiaoZhuoApplication.miniProgramID
                } else {
                    getString(USER_NAME)
                }
            } else {
                XiaoZhuoApplication.miniProgramID// 没有user name时使用默认小程序原始id
            }
            val path = if (has(PATH)) getString(PATH) else ""
            // has() checks only that the key exists, so a present type that is not numeric makes
            // getInt throw JSONException.
            val type = if (has(TYPE)) getInt(TYPE) else 0
            val req = WXLaunchMiniProgram.Req()
            req.userName = userName
            req.path = path

            req.miniprogramType = type

            // No message is shown when WeChat is missing, so the call returns silently.
            if(XiaoZhuoApplication.wxapi.isWXAppInstalled) {
                XiaoZhuoApplication.wxapi.sendReq(req)
            }
        }
    }

}
