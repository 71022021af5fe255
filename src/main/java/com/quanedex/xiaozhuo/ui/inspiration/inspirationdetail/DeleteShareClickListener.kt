/*
 * Handles the delete item of the share menu. It closes the share view if that is the current
 * activity, then shows a confirmation dialog built on the detail activity, with
 * DismissDialogListener on cancel and DeleteFeedConfirmListener on confirm.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareViewItemModel

class DeleteShareClickListener(private val activity: InspirationDetailActivity) :ShareViewItemModel.ClickListener{
    override fun onClick(view: View?) {
        // Only an ActivityShareView in front is dismissed, and a null application instance throws
        // at the !!.
        if (XiaoZhuoApplication.getInstance()!!.currentActivity is ActivityShareView){
            (XiaoZhuoApplication.getInstance()!!.currentActivity as ActivityShareView).dismiss()
        }
        // The dialog is kept on the activity rather than in a local, so it stays reachable after
        // this method returns.
        activity.commonDialog = CommonDialog.Builder(activity)
                .title(activity.getString(R.string.delete_ins_confirm_title), activity.resources.getColor(R.color.common_333333), true)
                .content(activity.getString(R.string.delete_ins_confirm_content), activity.resources.getColor(R.color.common_999999))
                .leftBtn(activity.getString(R.string.cancel), activity.resources.getColor(R.color.common_999999), activity.resources.getColor(R.color.white), DismissDialogListener(activity))
                .rightBtn(activity.getString(R.string.confirm), activity.resources.getColor(R.color.main_color), activity.resources.getColor(R.color.white), DeleteFeedConfirmListener(activity))
                .build()
        // Neither the back key nor a tap outside the dialog closes it.
        activity.commonDialog.setCancelable(false)
        activity.commonDialog.setCanceledOnTouchOutside(false)
        activity.commonDialog.show()
    }
}
