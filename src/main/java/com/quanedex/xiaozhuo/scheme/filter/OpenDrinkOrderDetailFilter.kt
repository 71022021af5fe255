/*
 * Opens the drink order detail screen for the order_id in the scheme parameters. With no
 * parameters, or with order_id missing or null, nothing is opened.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.order.drinkorderdetail.DrinkOrderDetailActivity

import org.json.JSONObject

class OpenDrinkOrderDetailFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        val orderId: String? = paramObj?.let {
            // order_id must be a JSON string; a numeric value fails this cast.
            if (it.isNull(ORDER_ID)) null else it.get(ORDER_ID) as String
        }
        orderId?.run {
            DrinkOrderDetailActivity.open(context,this)
        }
    }

    companion object {
        private const val ORDER_ID = "order_id"
    }
}
