/*
 * Holds seven required string fields for an order, HMAC included, compared and copied by value.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class Datas(
    val HMAC: String,
    val busiTypeId: String,
    val merchantId: String,
    val orderNo: String,
    val transTypeId: String,
    val userIdOrderMac: String,
    val version: String
)
