/*
 * Starts SpecialIdentityActivity for every request, even when paramObj is null; the parameters and
 * fragment are ignored.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.freeadmission.SpecialIdentityActivity
import org.json.JSONObject

/** 协议拦截过滤器
 */
class SpecialIdentityFilter : ISchemeFilter {

    override fun process(
        context: Context,
        paramObj: JSONObject?,
        fragment: Fragment?
    ) {
        context.startActivity(Intent(context,SpecialIdentityActivity::class.java))
    }
}
