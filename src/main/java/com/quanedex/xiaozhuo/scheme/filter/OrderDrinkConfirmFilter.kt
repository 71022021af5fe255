/*
 * Opens the drink order confirmation screen with the items to buy, as JSON text, and a store flag
 * that defaults to 0.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.order.OrderConfirmDrinkActivity
import org.json.JSONArray
import org.json.JSONObject

class OrderDrinkConfirmFilter : ISchemeFilter {
    companion object {
        private const val SKU_ITEMS: String = "buy_info_list"
        private const val IS_OFFLINE_STORE: String = "is_offline_store"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var skuItems: JSONArray? = null
        // This is a non-null Int, so only the item list decides whether the screen opens.
        var isOfflineStore: Int = 0
        if (paramObj != null) {
            isOfflineStore = if (!paramObj.isNull(IS_OFFLINE_STORE)) paramObj[IS_OFFLINE_STORE] as Int else 0
            // A missing or null item list is allowed here, unlike in the general order
            // confirmation, and it simply means no screen opens.
            skuItems = if (!paramObj.isNull(SKU_ITEMS)) paramObj.getJSONArray(SKU_ITEMS) else null
        }
        if (skuItems != null && isOfflineStore != null) {
            OrderConfirmDrinkActivity.open(context, skuItems.toString(), isOfflineStore)
        }
    }
}
