package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import com.quanedex.framework.ui.commondialog.CommonDialog

/**
 * Bundles what a menu action needs: the row, its open dialog and the comment.
 */
internal class CommentMenu(
    val holder: InspirationDetailAdapter.InspirationDetailCommentViewHolder,
    val bottomDialog: CommonDialog,
    val comment: CommentItem
)
