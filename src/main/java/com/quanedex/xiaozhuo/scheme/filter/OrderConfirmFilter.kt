/*
 * Handles order confirmation. It takes the list of items to buy, an order type and a delivery
 * type, and opens the confirmation screen with the item list serialised as a JSON string. The
 * order type is required, and the delivery type defaults to 2.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.order.OrderConfirmActivity
import org.json.JSONArray
import org.json.JSONObject

class OrderConfirmFilter : ISchemeFilter {
    companion object {
        private const val SKU_ITEMS: String = "buy_info_list"
        private const val ORDER_TYPE: String = "order_type"
        private const val EXPRESS_TYPE: String = "express_type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var skuItems: JSONArray? = null
        var orderType: Int? = null
        var expressType: Int? = 2
        if (paramObj != null) {
            // Whenever parameters are given, buy_info_list must be present as an array, because
            // getJSONArray throws otherwise. The reads below it are guarded by isNull; this one is
            // not.
            skuItems = paramObj.getJSONArray(SKU_ITEMS)
            orderType = if (!paramObj.isNull(ORDER_TYPE)) paramObj[ORDER_TYPE] as Int else null
            expressType = if (!paramObj.isNull(EXPRESS_TYPE)) paramObj[EXPRESS_TYPE] as Int else 2
        }
        if (orderType != null && skuItems != null && expressType != null) {
            // The items are passed as compact JSON text, not as the array object.
            OrderConfirmActivity.open(context, orderType, skuItems.toString(), expressType)
        }
    }
}
