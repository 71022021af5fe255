/*
 * Groups an Icon, a list of KeyValueData rows and a title that may be null.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class Express(
    val icon: Icon,
    val list: List<KeyValueData>,
    val title: String?
)
