package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

internal class CommentReplyClick(val holder: InspirationDetailAdapter.InspirationDetailCommentViewHolder, val data: Any) :
    Function1<View, Unit> {
    override fun invoke(p1: View) {
        // Hands the item to funcReply as is, without casting it.
        holder.adapter.funcReply(data)
    }

}
