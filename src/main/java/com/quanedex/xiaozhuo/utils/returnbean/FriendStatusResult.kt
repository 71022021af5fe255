/*
 * Friend-status result: an integer button status paired with its display text.
 */
package com.quanedex.xiaozhuo.utils.returnbean

data class FriendStatusResult(
    val button_status: Int,
    val button_text: String
)
