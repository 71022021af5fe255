/*
 * Holds one page of friend requests, its empty-state content and optional paging counters.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo

data class FriendRequestData(
  var empty_info: EmptyInfo,
  var list: List<FriendRequest>,
  var p: Int? = null,
  var size: Int? = null,
  var total: Int? = null
)
