/*
 * Opens the drink order list through DrinkOrderActivity.open on every call, ignoring the JSON
 * parameters and the fragment passed in.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.order.DrinkOrderActivity

import org.json.JSONObject

class OpenDrinkOrderListFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        DrinkOrderActivity.open(context)
    }
}
