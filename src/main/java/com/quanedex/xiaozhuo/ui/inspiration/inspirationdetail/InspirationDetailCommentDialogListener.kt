/*
 * Builds the content of a bottom-sheet action dialog for one comment in the inspiration detail
 * list. bindView hides the dialog's title and divider and makes the cancel text dismiss the
 * dialog. It then inflates two rows from the same item layout: one for reply and one for delete or
 * report. Which of the last two appears depends on whether the comment's account_id matches the
 * current account. Every action dismisses the dialog first and then sends work back through the
 * adapter that owns the view holder, so the adapter's mContext must be a BaseActivity.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import me.shaohui.bottomdialog.BottomDialog

class InspirationDetailCommentDialogListener(
    private val holder: InspirationDetailAdapter.InspirationDetailCommentViewHolder,
    private val bottomDialog: BottomDialog,
    private val comment: CommentItem
) : BottomDialog.ViewListener {
    override fun bindView(v: View) {
        val ll_bottom_dialog_container =
            v.findViewById<LinearLayout>(R.id.ll_bottom_dialog_container)
        val tv_bottom_dialog_title = v.findViewById<TextView>(R.id.tv_bottom_dialog_title)
        val tv_bottom_dialog_cancel = v.findViewById<TextView>(R.id.tv_bottom_dialog_cancel)
        val view_bottom_dialog_div = v.findViewById<View>(R.id.view_bottom_dialog_div)
        view_bottom_dialog_div.visibility = View.GONE
        tv_bottom_dialog_cancel.setOnClickListener {
            bottomDialog.dismiss()
        }
        tv_bottom_dialog_title.visibility = View.GONE
        tv_bottom_dialog_cancel.text = "取消"
        // Passing the container with attachToRoot false gives the row the container's layout
        // params but returns the row itself, so it can be cast to TextView and configured before
        // addView.
        val replyTv = (holder.adapter.mContext as BaseActivity).layoutInflater.inflate(
            R.layout.bottom_dialog_common_item,
            ll_bottom_dialog_container,
            false
        ) as TextView
        replyTv.text = "回复"
        replyTv.setOnClickListener {
            // The dialog is dismissed before the comment is handed to the adapter's funcReply
            // callback, so whatever that callback opens is not shown under the sheet.
            bottomDialog.dismiss()
            holder.adapter.funcReply.invoke(comment)
        }
        val deleteOrReportTv = (holder.adapter.mContext as BaseActivity).layoutInflater.inflate(
            R.layout.bottom_dialog_common_item,
            ll_bottom_dialog_container,
            false
        ) as TextView
        // The author of the comment may delete it; everyone else may report it
        if (comment.account_id == XiaoZhuoApplication.getAccount().accountId) {
            deleteOrReportTv.text = "删除"
            // Deletion is delegated to DeleteMenuClick, which gets the holder, dialog and comment
            // bundled in a CommentMenu.
            deleteOrReportTv.setOnClickListener(
                DeleteMenuClick(CommentMenu(holder, bottomDialog, comment))
            )
        } else {
            deleteOrReportTv.text = "举报"
            deleteOrReportTv.setOnClickListener {
                bottomDialog.dismiss()
                // Reporting needs a signed-in account; a guest is sent to PhoneLoginActivity
                // instead, and the report link is not opened afterwards.
                if (XiaoZhuoApplication.getAccount().isLogin()) {
                    SchemeUtil.openWebViewOrScheme(holder.adapter.mContext, comment.report_link)
                } else {
                    holder.adapter.mContext.startActivity(
                        Intent(
                            holder.adapter.mContext,
                            PhoneLoginActivity::class.java
                        )
                    )
                }
            }
        }
        // The rows are added in this order, so reply always sits above delete or report.
        ll_bottom_dialog_container.apply {
            addView(replyTv)
            addView(deleteOrReportTv)
        }

    }
}
