/*
 * Holds ten fields, amounts and ids included, all as non-null strings, so no numeric parsing
 * happens here.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class DataX(
    val bankcode: String,
    val body: String,
    val orderamount: String,
    val orderno: String,
    val payamount: String,
    val payid: String,
    val pmcode: String,
    val risklevel: String,
    val sdk_support_flag: String,
    val userid: String
)
