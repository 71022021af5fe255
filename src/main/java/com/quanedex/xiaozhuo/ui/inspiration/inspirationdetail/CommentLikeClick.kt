/*
 * Click handler for a comment's like control: it animates the comment's nice icon, then sends the
 * comment id with value "1" and type "comment" to likeFunc when set; data must be a CommentItem or
 * the cast throws.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View
import android.widget.ImageView

import com.quanedex.xiaozhuo.R

internal class CommentLikeClick(
    val holder: InspirationDetailAdapter.InspirationDetailCommentViewHolder,
    val data: Any
) :
    Function1<View, Unit> {
    override fun invoke(it: View) {
        holder.adapter.setLikeAnimator(
            holder.itemView
                .findViewById<ImageView>(R.id.iv_comment_item_nice_icon)
        )
        if (holder.adapter.likeFunc != null) {
            holder.adapter
                .likeFunc!!((data as CommentItem).id, "1", "comment")
        }
    }

}
