/*
 * A page of friends: the list, the counts p, size and total, and an EmptyInfo, all required.
 */
package com.quanedex.xiaozhuo.ui.friend.friendlist

import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo

data class FriendData(
    var empty_info: EmptyInfo,
    var list: List<Friend>,
    var p: Int,
    var size: Int,
    var total: Int
)
