/*
 * Holds a title and value pair of strings together with an integer is_copy field.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class KeyValueData(
    val is_copy: Int,
    val title: String,
    val value: String
)
