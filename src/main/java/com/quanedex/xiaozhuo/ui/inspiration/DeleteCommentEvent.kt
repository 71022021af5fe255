/*
 * Immutable event value carrying two strings, type and id, compared by value.
 */
package com.quanedex.xiaozhuo.ui.inspiration

data class DeleteCommentEvent(
    val type: String,
    val id: String
)
