/*
 * Opens the inspiration release screen unless XiaoZhuoApplication.isReleaseInspiration shows a
 * release still running, in which case it shows a toast and stops; params and fragment are not
 * read.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.InspirationReleaseActivity

import org.json.JSONObject

class SendInspiration : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        if (XiaoZhuoApplication.isReleaseInspiration) {
            (context as BaseActivity).showToast("请等待灵感发布完毕")
            return
        }
        context.startActivity(Intent(context, InspirationReleaseActivity::class.java))
    }
}
