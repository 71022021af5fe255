/*
 * Opens the holder's dialog for the clicked comment; data must be a CommentItem or the cast
 * throws.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

internal class CommentMoreClick(
    val holder: InspirationDetailAdapter.InspirationDetailCommentViewHolder,
    val data: Any
) :
    Function1<View, Unit> {
    override fun invoke(it: View) {
        holder.showDialog(data as CommentItem)
    }

}
