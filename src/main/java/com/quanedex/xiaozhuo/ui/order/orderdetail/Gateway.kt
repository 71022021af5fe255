/*
 * Holds six non-null strings and implements Serializable, so instances can pass through Java
 * object serialization.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

import java.io.Serializable

data class Gateway(
    val bank_code: String,
    val bank_img: String,
    val bank_name: String,
    val desc: String,
    val pm_code: String,
    val sub_img: String
) : Serializable
