/*
 * Passes the comment chosen for deletion to the adapter's onDeleteCommentClick callback, with no
 * login check; nothing happens if unset.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem

internal class DeleteCommentClick(private val holder: InsListNewAdapter.InsListViewHolder): Function1<CommentItem, Unit> {
    override fun invoke(comment: CommentItem) {
        holder.adapter.onDeleteCommentClick?.invoke(comment)
    }

}
