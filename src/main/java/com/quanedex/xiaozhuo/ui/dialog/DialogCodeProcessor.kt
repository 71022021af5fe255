package com.quanedex.xiaozhuo.ui.dialog

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.quanedex.framework.base.ErrorCodeProcessor
import com.quanedex.framework.data.net.webscoket.WebSocketClient
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import org.json.JSONObject

/**
 * The app's answer to the server's error codes: each code that DialogActivity has a dialog for opens
 * it with the server's message. An expired sign-in (4161107) first drops the session, as LoginFilter
 * does.
 */
class DialogCodeProcessor(private val context: Context) : ErrorCodeProcessor {
    private val dialogCodes = setOf(4161107, 4161216, 4161220, 4161222, 4190027, 4133205, 4161240, 4161241, 4190037, 4190038)

    override fun process(code: Int?, message: String?, data: Any?) {
        if (code == null || code !in dialogCodes) return
        // responses arrive on the network threads; the session and the screens belong to the main one
        Handler(Looper.getMainLooper()).post { open(code, message, data) }
    }

    private fun open(code: Int, message: String?, data: Any?) {
        if (code == 4161107) {
            XiaoZhuoApplication.account.clear()
            XiaoZhuoApplication.removeAllCookie()
            WebSocketClient.logout()
        }
        val mobile = (data as? JSONObject)?.optString("mobile").takeUnless { it.isNullOrEmpty() } ?: XiaoZhuoApplication.account.mobile
        context.startActivity(Intent(context, DialogActivity::class.java).apply {
            putExtra("code", code)
            putExtra("message", message)
            putExtra("mobile", mobile ?: "")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }
}
