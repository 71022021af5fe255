/*
 * Delegates to PayDialogActivity.open with the given context and ignores the scheme parameters and
 * fragment, so every call opens the same screen.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog.PayDialogActivity

import org.json.JSONObject

class MemberDuesPayFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        PayDialogActivity.open(context)
    }
}
