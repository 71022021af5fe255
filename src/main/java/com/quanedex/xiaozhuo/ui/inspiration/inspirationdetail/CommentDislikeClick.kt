/*
 * Click handler for a comment's dislike control: it starts the like animation on the comment's
 * nice icon, then sends the comment id with value "0" and type "comment" through the adapter's
 * likeFunc, if one is set.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View
import android.widget.ImageView

import com.quanedex.xiaozhuo.R

internal class CommentDislikeClick(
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
                .likeFunc!!((data as CommentItem).id, "0", "comment")
        }
    }

}
