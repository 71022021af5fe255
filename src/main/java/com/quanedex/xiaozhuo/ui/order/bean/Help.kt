/*
 * Pairs a name with a link string, both required, non-null and read-only.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class Help(
    val link: String,
    val name: String
)
