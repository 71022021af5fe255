/*
 * Handles the order-detail scheme. It reads an order id, a pay id and an order type from the
 * parameters and opens the order detail screen, using the pay-id variant when the type is 4.
 * Nothing opens when a required id is absent.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.order.orderdetail.OrderDetailActivity
import org.json.JSONObject

class OpenOrderDetailFilter : ISchemeFilter {
    companion object {
        private const val ORDER_ID: String = "order_id"
        private const val PAY_ID: String = "pay_id"
        private const val ORDER_TYPE: String = "order_type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var orderId: String? = null
        var  payId: String? = null
        // The type defaults to 1, so a missing or null order_type takes the plain detail path.
        var orderType: Int = 1
        if (paramObj != null) {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the id null. A present value must be a String or the cast throws.
            orderId = if (!paramObj.isNull(ORDER_ID)) paramObj[ORDER_ID] as String else null
            payId = if (!paramObj.isNull(PAY_ID)) paramObj[PAY_ID] as String else null
            orderType = if (!paramObj.isNull(ORDER_TYPE)) paramObj[ORDER_TYPE] as Int else 1
        }
        if(orderType==4){
            if(orderId!=null&&payId!=null){
                OrderDetailActivity.openForHigo(context, orderId, payId)
            }
        }else{
            if(orderId!=null){
                OrderDetailActivity.open(context, orderId)
            }
        }

    }
}
