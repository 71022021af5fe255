/*
 * Groups the holder, bottom dialog and target comment that menu click handlers such as
 * DeleteMenuClick use.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import me.shaohui.bottomdialog.BottomDialog

internal class CommentMenu(
    val holder: InspirationDetailAdapter.InspirationDetailCommentViewHolder,
    val bottomDialog: BottomDialog,
    val comment: CommentItem
)
