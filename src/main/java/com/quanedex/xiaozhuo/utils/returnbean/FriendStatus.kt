/*
 * Response wrapper holding a single friend-status result object.
 */
package com.quanedex.xiaozhuo.utils.returnbean

data class FriendStatus(
    val result: FriendStatusResult
)
