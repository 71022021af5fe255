/*
 * Signs the user out by clearing the account, cookies and WebSocket session. With a server message
 * it then shows a dialog carrying that message; with no message it opens phone login.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.quanedex.framework.data.net.webscoket.WebSocketClient
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

import org.json.JSONObject

class LoginFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // A present message must be a JSON string or this cast throws. A missing or null value
        // takes the login-screen branch, while an empty string still shows the dialog.
        val msg: String? = paramObj?.let {
            if (it.isNull(MESSAGE)) null else it.get(MESSAGE) as String
        }
        if (msg != null) {
            XiaoZhuoApplication.account?.clear()
            XiaoZhuoApplication.removeAllCookie()
            WebSocketClient.logout()
            // The intent is built on the application context, so it needs FLAG_ACTIVITY_NEW_TASK.
            // The code extra is a fixed value passed through to DialogActivity.
            context.startActivity(Intent(
                XiaoZhuoApplication.instance?.applicationContext, DialogActivity::class.java
            ).apply {
                putExtra("code", 4161107)
                putExtra("message", msg)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        } else {
            XiaoZhuoApplication.account?.clear()
            XiaoZhuoApplication.removeAllCookie()
            WebSocketClient.logout()
            context.startActivity(Intent(context, PhoneLoginActivity::class.java))
        }
    }

    companion object {
        private const val MESSAGE = "message"
    }
}
