/*
 * Carries an order payment notification whose pay flag starts as true.
 */
package com.quanedex.xiaozhuo.ui.order

/**
 * 订单：支付通知
 */
class OrderPayEvent{
    var pay = true;
}
