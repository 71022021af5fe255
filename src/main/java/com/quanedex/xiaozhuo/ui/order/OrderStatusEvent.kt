/*
 * Carries an order status notification; status starts true and orderId starts empty.
 */
package com.quanedex.xiaozhuo.ui.order

/**
 * 订单：状态通知
 */
class OrderStatusEvent{
    var status =true
    var orderId =""
}
