/*
 * Handles the delete entry of a comment's bottom menu. It closes the menu, then shows a
 * confirmation dialog whose confirm button calls the adapter's funcDelete with the menu's comment.
 * mContext must be a BaseActivity, or the casts used to read colors throw.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R

internal class DeleteMenuClick(
    val menu: CommentMenu
) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        // Closes the bottom menu first so only the confirmation dialog stays on screen.
        menu.bottomDialog.dismiss()
        // Declared before the builder call so the button listeners can capture it; build() assigns
        // it before any button can be clicked.
        var dialog: CommonDialog? = null
        dialog = CommonDialog.Builder(menu.holder.adapter.mContext)
            .title(
                menu.holder.adapter.mContext.getString(R.string.delete_ins_confirm_title),
                (menu.holder.adapter.mContext as BaseActivity).resources.getColor(
                    R.color.common_333333
                ),
                true
            )
            .content(
                menu.holder.adapter.mContext.getString(R.string.delete_ins_confirm_content),
                (menu.holder.adapter.mContext as BaseActivity).resources.getColor(
                    R.color.common_999999
                )
            )
            .leftBtn(
                menu.holder.adapter.mContext.getString(R.string.cancel),
                (menu.holder.adapter.mContext as BaseActivity).resources.getColor(
                    R.color.common_999999
                ),
                (menu.holder.adapter.mContext as BaseActivity).resources.getColor(R.color.white),
                View.OnClickListener {
                    // Cancel only closes the dialog; nothing is deleted.
                    dialog?.dismiss()
                }
            )
            .rightBtn(
                menu.holder.adapter.mContext.getString(R.string.confirm),
                (menu.holder.adapter.mContext as BaseActivity).resources.getColor(
                    R.color.main_color
                ),
                (menu.holder.adapter.mContext as BaseActivity).resources.getColor(R.color.white),
                View.OnClickListener {
                    dialog?.dismiss()
                    // Deletion runs only on confirm and only when funcDelete is set; it receives
                    // the comment the menu was opened for.
                    menu.holder.adapter.funcDelete?.invoke(menu.comment)
                }
            ).build()

        // With back-cancel and outside touches both off, only the two buttons can close the
        // dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

}
