/*
 * Turns refreshing of the calling WebViewFragment on or off from the type parameter: 0 disables it
 * and any other integer enables it.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.scheme.WebViewFragment
import org.json.JSONObject

/** 设置H5是否刷新
 */
class WebViewIsRefreshFilter : ISchemeFilter {

    companion object {
        private const val KEY = "type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        if (paramObj != null && !paramObj.isNull(KEY)) {
            // Requires a JSON integer and a WebViewFragment caller; otherwise one of the casts
            // throws.
            val type = paramObj.get(KEY) as Int
            val fragmentWebView = fragment as WebViewFragment
            fragmentWebView.refreshEnable(type != 0)//0为不能
        }
    }
}
