/*
 * Closes the current activity. When the parameters carry type "open" together with a scheme, it
 * then opens that scheme through SchemeUtil.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.framework.scheme.SchemeUtil
import org.json.JSONObject

/**
 * 关闭当前页面，可选打开新的scheme
 */
class CloseWebviewFilter : ISchemeFilter {

    companion object {
        private const val TYPE = "type"
        private const val SCHEME = "scheme"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // Both stay null when paramObj is null or a key is missing or JSON null, and either null
        // sends control to the plain close branch.
        var type: String? = null
        var scheme: String? = null

        paramObj?.let {
            if (!it.isNull(TYPE)) type = it.get(TYPE) as String
            if (!it.isNull(SCHEME)) scheme = it.get(SCHEME) as String
        }

        if ("open" == type && scheme != null) {
            var s = scheme!!
            // 未解码的scheme
            if (scheme!!.contains("xiaozhuo%3A%2F%2Fopen_webview.xiaozhuo%3F")) {
                // A scheme that still holds the percent-encoded webview prefix gets that prefix
                // written out decoded and followed by json_params=; the rest of the string is left
                // unchanged.
                s = scheme!!.replace(
                    "xiaozhuo%3A%2F%2Fopen_webview.xiaozhuo%3F",
                    "xiaozhuo://open_webview.xiaozhuo?json_params="
                )
            }
            (context as Activity).finish()
            // Runs after finish() on the same context; finish only schedules the activity to
            // close, so the context can still open the next scheme.
            SchemeUtil.openWebViewOrScheme(context, s, fragment)
        } else {
            (context as Activity).finish()
        }
    }
}
