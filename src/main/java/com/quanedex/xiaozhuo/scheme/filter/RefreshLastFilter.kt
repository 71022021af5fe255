/*
 * Posts a refresh event on the default EventBus and can also close the hosting screen. Null
 * parameters do nothing.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.NeedRefresh
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class RefreshLastFilter : ISchemeFilter {
    companion object {
        private const val IS_BACK: String = "is_back"
        private const val HANDLE_METHOD: String = "handle_method"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        if (paramObj != null) {
            if (!paramObj.isNull(HANDLE_METHOD)) {
                // When handle_method is present, its value is carried in the event; otherwise the
                // event is posted with no argument.
                EventBus.getDefault().post(NeedRefresh(paramObj.getString(HANDLE_METHOD)))
            } else {
                EventBus.getDefault().post(NeedRefresh())
            }
            // Closing requires is_back to equal 1 and a fragment to be given. The event is always
            // posted before finish is called.
            if (!paramObj.isNull(IS_BACK) && paramObj.getInt(IS_BACK) == 1 && fragment != null) {
                fragment.activity!!.finish()
            }
        }
    }

}
