/*
 * Response envelope for the friend list: optional data plus error code and message.
 */
package com.quanedex.xiaozhuo.ui.friend.friendlist

data class FriendBean(
    var `data`: FriendData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
