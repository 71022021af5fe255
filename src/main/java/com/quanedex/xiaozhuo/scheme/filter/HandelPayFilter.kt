/*
 * Forwards an H5 payment's type string to handlePay on the hosting WebViewFragment. Nothing is
 * called when paramObj is null or type is missing or JSON null.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.scheme.WebViewFragment
import org.json.JSONObject

/**
 * h5支付处理
 */
class HandelPayFilter : ISchemeFilter {

    companion object {
        private const val TYPE = "type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var type: String? = null
        paramObj?.let {
            if (!it.isNull(TYPE)) type = it.get(TYPE) as String
        }

        // The fragment is cast to WebViewFragment without a check, so this filter expects to be
        // run from inside one.
        if (type != null) {
            (fragment as WebViewFragment).handlePay(type!!)
        }

    }
}
