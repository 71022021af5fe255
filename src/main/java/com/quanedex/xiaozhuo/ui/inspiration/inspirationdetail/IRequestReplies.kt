package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

interface IRequestReplies {
    /**
     * commentId may be null; func gets the replies plus whether they form the first page.
     */
    fun requestReplies(
        commentId: String?,
        func: (
            isFirstPage: Boolean,
            replies: List<CommentItem>,
            ) -> Unit
    )
}
