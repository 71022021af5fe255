/*
 * Applies toolbar settings from a scheme call to the WebViewFragment: alpha toggles the toolbar,
 * offset_y passes a vertical offset and title sets the title.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.scheme.WebViewFragment

import org.json.JSONObject

class WebViewToolbarFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // Each key is checked on its own, so any subset may be sent, and absent or JSON null keys
        // are skipped.
        if (paramObj == null || paramObj.isNull(KEY)) {
        }
        else {
            // alpha must be a JSON integer for the cast, and only 1 shows the toolbar, so 0 or 2
            // both pass false.
            var level = paramObj.get(KEY) as Int
            (fragment as WebViewFragment).schemeShowToolbar(level == 1)
        }

        if(paramObj == null  || paramObj.isNull(Y_KEY)){
        }
        else{
            var level = paramObj.get(Y_KEY) as Int
            (fragment as WebViewFragment).schemeShowToolbar(level)
        }

        if(paramObj == null  || paramObj.isNull(TITLE_KEY)){
        }else{
            var title = paramObj.get(TITLE_KEY) as String
            (fragment as WebViewFragment).setTitle(title)
        }
    }

    companion object {
        private const val KEY = "alpha"
        private const val TITLE_KEY = "title"
        private const val Y_KEY = "offset_y"
    }
}
