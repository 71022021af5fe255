/*
 * Opens WebViewActivity for the url parameter. The navigation_hidden and back_button_hidden flags
 * default to 0 when absent. Without a parameter object or a url, nothing is opened.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.scheme.WebViewActivity
import org.json.JSONObject

/** H5过滤器
 */
class WebViewFilter : ISchemeFilter {

    companion object {
        private const val URL_KEY = "url"
        private const val NAVIGATION_HIDDEN = "navigation_hidden"
        private const val BACK_BUTTON_HIDDEN = "back_button_hidden"

    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        if (paramObj != null && !paramObj.isNull(URL_KEY)) {
            val urlKey = paramObj.getString(URL_KEY)
            var navigationHidden = 0
            if (!paramObj.isNull(NAVIGATION_HIDDEN)) {
                // getInt also converts numeric strings, so "1" becomes 1, but it throws
                // JSONException for non-numeric values.
                navigationHidden = paramObj.getInt(NAVIGATION_HIDDEN)
            }
            var backButtonHidden = 0
            if (!paramObj.isNull(BACK_BUTTON_HIDDEN)) {
                backButtonHidden = paramObj.getInt(BACK_BUTTON_HIDDEN)
            }
            WebViewActivity.open(context, urlKey, navigationHidden, backButtonHidden)
        }
    }
}
