package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

internal class CommentReplyClick(val holder: InspirationDetailAdapter.InspirationDetailCommentViewHolder, val data: Any) :
    Function1<View, Unit> {
    override fun invoke(p1: View) {
        // Hands the comment to funcReply as the reply target.
        holder.adapter.funcReply(data as CommentItem)
    }

}
