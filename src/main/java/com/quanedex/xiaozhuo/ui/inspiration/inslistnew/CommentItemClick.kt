/*
 * Forwards a tap on one comment of a feed item to the adapter's onCommentClick callback, with both
 * the feed and that comment, when logged in; otherwise it starts phone login.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.content.Intent
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

internal class CommentItemClick(private val holder: InsListNewAdapter.InsListViewHolder, private val feed: InspirationFeedItem): Function1<CommentItem?, Unit> {
    override fun invoke(comment: CommentItem?) {
        if(XiaoZhuoApplication.account.isLogin()){
            // onCommentClick may be unset, in which case the tap is ignored; a null comment is
            // passed through unchanged.
            holder.adapter.onCommentClick?.invoke(feed,comment)
        } else {
            holder.adapter.context.startActivity(Intent(holder.adapter.context, PhoneLoginActivity::class.java))
        }
    }

}
