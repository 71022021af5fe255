package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

interface IRequestReplies {
    /**
     * func gets the next page of the comment's replies plus whether more pages follow.
     */
    fun requestReplies(
        commentId: String,
        func: (
            hasNext: Boolean,
            replies: List<CommentItem>,
            ) -> Unit
    )
}
