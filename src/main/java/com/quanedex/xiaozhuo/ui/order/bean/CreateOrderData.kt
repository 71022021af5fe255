/*
 * Carries an order-creation result: order and pay identifiers, payable amount, pay success and
 * fail URLs, and two required Valid lists.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class CreateOrderData (var invalid_list: List<Valid>
        ,var order_id: String? = null
        ,var order_no: String? = null
        ,var pay_id: String? = null
        ,var payable_amount: String? = null
        ,var pay_success_url: String? = null
        ,var pay_fail_url: String? = null
        ,var valid_list: List<Valid>)
