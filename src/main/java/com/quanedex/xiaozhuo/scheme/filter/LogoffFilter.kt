/*
 * Logs the user out without reading any parameters. It clears the account, cookies and WebSocket
 * session, then posts a logged-out LoginStatusBean on the default EventBus. Finally it starts the
 * main screen followed by phone login.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.quanedex.framework.data.net.webscoket.WebSocketClient
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.main.Main2Activity

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class LogoffFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        XiaoZhuoApplication.account?.clear()
        XiaoZhuoApplication.removeAllCookie()
        WebSocketClient.logout()
        EventBus.getDefault().post(LoginStatusBean(false))
        // The main screen starts first, so the login screen launched after it sits on top.
        context.startActivity(Intent(context, Main2Activity::class.java))
        context.startActivity(Intent(context, PhoneLoginActivity::class.java))
    }
}
