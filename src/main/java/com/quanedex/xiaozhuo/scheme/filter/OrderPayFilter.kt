/*
 * Sends a payment scheme to one of two pay dialogs based on the order type. Type 4 uses the order
 * number; every other type, including the default 1, uses the pay id. When the id that branch
 * needs is missing, nothing opens.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.order.pay.OrderHigoPayDialogActivity
import com.quanedex.xiaozhuo.ui.order.pay.OrderPayDialogActivity
import org.json.JSONObject

class OrderPayFilter : ISchemeFilter {
    companion object {
        private const val PAY_ID: String = "pay_id"
        private const val ORDER_NO: String = "order_no"
        private const val ORDER_TYPE: String = "order_type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var payId: String? = null
        var orderNo: String? = null
        var orderType: Int? = 1
        if (paramObj != null) {
            // The ids must be stored as strings, because numeric JSON values fail the cast.
            payId = if (!paramObj.isNull(PAY_ID)) paramObj[PAY_ID] as String else null
            orderNo = if (!paramObj.isNull(ORDER_NO)) paramObj[ORDER_NO] as String else null
            orderType = if (!paramObj.isNull(ORDER_TYPE)) paramObj[ORDER_TYPE] as Int else 1
        }
        // For example, order_type 4 with only pay_id given opens nothing, because this branch
        // reads only order_no.
        if(orderType!=null&&orderType==4){
            orderNo?.let { OrderHigoPayDialogActivity.open(context, it.toString()) }
        }else{
            payId?.let { OrderPayDialogActivity.open(context, it) }
        }
    }
}
