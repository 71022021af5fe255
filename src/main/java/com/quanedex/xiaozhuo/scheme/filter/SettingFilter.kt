/*
 * Opens the settings screen; params and fragment are not read, so every call, with null params
 * too, does the same.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.setting.SettingActivity

import org.json.JSONObject

class SettingFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        context.startActivity(Intent(context, SettingActivity::class.java))
    }
}
