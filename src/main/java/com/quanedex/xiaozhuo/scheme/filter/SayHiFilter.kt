/*
 * Opens the greeting screen for the account given by account_id.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.im.hello.HelloActivity
import org.json.JSONObject

class SayHiFilter : ISchemeFilter {
    companion object {
        private const val KEY: String = "account_id"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        if (paramObj != null && !paramObj.isNull(KEY)) {
            // toString accepts the id whether it is stored as a number or a string. A missing or
            // null key opens nothing.
            HelloActivity.open(context, paramObj[KEY].toString())
        }
    }

}
