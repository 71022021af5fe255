/*
 * Pairs an Icon with an Info; data-class equality compares both fields.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class Address(
    val icon: Icon,
    val info: Info
)
