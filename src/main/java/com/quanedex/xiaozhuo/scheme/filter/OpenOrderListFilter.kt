/*
 * Handles the order-list scheme. It reads the list type, title, gift flag, order type and origin
 * type from the parameters, uses a default for any key that is missing or null, and opens the
 * order list with these values. With no parameters at all, the values passed are 0, an empty
 * title, 0, 1 and 0.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.order.OrderListActivity
import org.json.JSONObject

class OpenOrderListFilter : ISchemeFilter {
    companion object {
        private const val ORDER_LIST_TYPE: String = "order_list_type"
        private const val TITLE: String = "title"
        private const val IS_GIFT: String = "is_gift"
        private const val ORDER_TYPE: String = "order_type"
        private const val ORDER_FROM_TYPE: String = "order_from_type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var orderListType: Int? = 0
        var title: String? = ""
        var isGift: Int? = 0
        var orderType: Int? = 1
        var orderFromType: Int? = 0
        if (paramObj != null) {
            // Each numeric key must hold an Int when present. Any other JSON number type, such as
            // a Long or a Double, fails the cast.
            orderListType = if (!paramObj.isNull(ORDER_LIST_TYPE)) paramObj[ORDER_LIST_TYPE] as Int else 0
            isGift = if (!paramObj.isNull(IS_GIFT)) paramObj[IS_GIFT] as Int else 0
            orderType = if (!paramObj.isNull(ORDER_TYPE)) paramObj[ORDER_TYPE] as Int else 1
            orderFromType = if (!paramObj.isNull(ORDER_FROM_TYPE)) paramObj[ORDER_FROM_TYPE] as Int else 0
            title = if (!paramObj.isNull(TITLE)) paramObj[TITLE] as String else ""
        }
        if (orderListType != null && title != null && isGift != null && orderType != null) {
            // The ?: 0 turns the nullable origin type into a plain Int before it is passed.
            OrderListActivity.open(context, orderListType, title, isGift, orderType, orderFromType ?: 0)
        }
    }
}
