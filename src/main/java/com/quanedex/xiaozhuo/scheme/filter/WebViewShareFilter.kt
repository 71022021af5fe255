/*
 * Forwards a scheme call's share_info payload, parsed into ShareData, to the WebViewFragment so it
 * can open its share view.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.scheme.WebViewFragment
import com.quanedex.xiaozhuo.utils.share.ShareData

import org.json.JSONObject

class WebViewShareFilter : ISchemeFilter {

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // Returns with no effect when paramObj is null or share_info is absent or JSON null.
        // Otherwise fragment must be a WebViewFragment or the cast throws.
        if (paramObj == null || paramObj.isNull(SHARE_INFO)) {
            return
        }
        //把json对象转成json字符串
        var shareVoData = GsonUtils.fromJson(paramObj.get(SHARE_INFO).toString(), ShareData::class.java)
        (fragment as WebViewFragment).openShareView(shareVoData)
    }

    companion object {
        private const val SHARE_INFO = "share_info"
    }
}
