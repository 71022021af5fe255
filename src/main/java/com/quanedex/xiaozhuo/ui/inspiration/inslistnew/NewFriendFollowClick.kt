/*
 * Forwards a NewFriendItem and its op string unchanged to the adapter's onNewFriendFollowClick
 * callback, if that callback is set.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.NewFriendItem

internal class NewFriendFollowClick(private val holder: InsListNewAdapter.InsListViewHolder): Function2<NewFriendItem,String,Unit> {
    override fun invoke(friendItem: NewFriendItem, op: String) {
        holder.adapter.onNewFriendFollowClick?.invoke(friendItem, op)
    }

}
