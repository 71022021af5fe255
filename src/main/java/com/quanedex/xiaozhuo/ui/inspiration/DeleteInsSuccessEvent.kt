/*
 * Immutable event value wrapping a single insId string, compared by value.
 */
package com.quanedex.xiaozhuo.ui.inspiration

data class DeleteInsSuccessEvent(
    val insId: String
)
