/*
 * Opens the session screen directly and ignores the parameters and the fragment.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.im.session.SessionActivity
import org.json.JSONObject

class OpenSessionFilter : ISchemeFilter {

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // The intent carries no extras, so the session screen receives no scheme data.
        context.startActivity(Intent(context, SessionActivity::class.java))
    }

}
