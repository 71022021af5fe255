/*
 * Immutable payload of seven non-null Strings, including HMAC and orderNo, all required at
 * construction.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class DataX(
    val HMAC: String,
    val busiTypeId: String,
    val merchantId: String,
    val orderNo: String,
    val transTypeId: String,
    val userIdOrderMac: String,
    val version: String
)
