package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.content.Intent
import android.view.View
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

/**
 * Opens the comment input for the feed, or the login screen when not logged in.
 * Passes null as the comment, unlike CommentItemClick, which passes the tapped comment; logged-out
 * taps open phone login.
 */
internal class CommentClick(private val holder: InsListNewAdapter.InsListViewHolder, private val feed: InspirationFeedItem): Function1<View, Unit> {
    override fun invoke(it: View) {
        // A logged-out user only gets the login screen, and this click never calls the comment
        // callback for them.
        if(XiaoZhuoApplication.account.isLogin()){
            // The second argument is always null here, and nothing happens if onCommentClick is
            // unset.
            holder.adapter.onCommentClick?.invoke(feed,null)
        } else {
            holder.adapter.context.startActivity(Intent(holder.adapter.context, PhoneLoginActivity::class.java))
        }
    }

}
