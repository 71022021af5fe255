/*
 * Starts the shopping cart screen; params and fragment are ignored, so null params still open it.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.shoppingcart.vo.ShoppingCartVOActivity

import org.json.JSONObject

class ShoppingCartFilter: ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        context.startActivity(Intent(context, ShoppingCartVOActivity::class.java))
    }
}
