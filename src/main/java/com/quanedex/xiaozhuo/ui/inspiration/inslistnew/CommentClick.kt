package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.content.Intent
import android.view.View
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

/**
 * Passes null as the comment, unlike CommentItemClick, which passes the tapped comment; logged-out
 * taps open phone login.
 */
internal class CommentClick(private val holder: InsListNewAdapter.InsListViewHolder, private val feed: InspirationFeedItem): Function1<View, Unit> {
    override fun invoke(it: View) {
        if(XiaoZhuoApplication.account.isLogin()){
            holder.adapter.onCommentClick?.invoke(feed,null)
        } else {
            holder.adapter.context.startActivity(Intent(holder.adapter.context, PhoneLoginActivity::class.java))
        }
    }

}
