/*
 * Immutable pair of two nullable strings, with value equality and copy() coming from the data
 * class.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class TakeWord(
    val text: String?,
    val word: String?
)
