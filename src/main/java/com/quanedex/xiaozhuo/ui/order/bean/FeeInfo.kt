/*
 * Immutable order amounts: freight, shop coupon and tariff are Ints, all other amounts Doubles.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class FeeInfo(val freight_amount: Int, val goods_amount: Double, val payable_amount: Double,
                                          val shop_coupon_amount: Int, val tariff_amount: Int, val total_amount: Double,
                                          val total_amount_unfreight: Double)
