/*
 * Starts PayVipActivity from the given context whenever the scheme fires. No parameters are read,
 * and no intent extras or flags are set.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.PayVipActivity

import org.json.JSONObject

class OpenEnterVipPayFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        context.startActivity(Intent(context, PayVipActivity::class.java))
    }
}
