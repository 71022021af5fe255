/*
 * Closes the web view's hosting activity, then posts a refresh event on the default EventBus.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.os.CountDownTimer
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.scheme.WebViewFragment
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.NeedRefresh
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class RefreshWebViewFilter : ISchemeFilter {
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * The fragment must be a non-null WebViewFragment attached to an activity, or the cast and the
     * !! throw. The parameters are ignored.
     */
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        (fragment as WebViewFragment).activity!!.finish()
        EventBus.getDefault().post(NeedRefresh())
    }
}
