/*
 * Handles the home scheme by opening the main screen on tab index 0, ignoring the JSON parameters
 * and the fragment.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.main.Main2Activity

import org.json.JSONObject

class OpenHomeFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        Main2Activity.open(context, 0)
    }
}
