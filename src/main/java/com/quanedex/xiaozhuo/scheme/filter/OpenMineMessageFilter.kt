package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.main.Main2Activity

import org.json.JSONObject

class OpenMineMessageFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // Opens the main screen on the Mine tab (index 3), scrolled to the messages.
        Main2Activity.open(context, 3, true)
    }
}
