package com.quanedex.xiaozhuo.ui.mine.mineprofile

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R

import me.shaohui.bottomdialog.BottomDialog

internal class ReportDialogViewListener(private val activity: MineProfileActivity
                                        , private val bottomDialog: BottomDialog,
                                        private val mineProfileData: MineProfileData,
                                        private val block: String?) : BottomDialog.ViewListener {

    override fun bindView(view: View?) {
        // The layout must contain all four ids, because each lookup is forced non-null and a
        // missing id throws.
        val llBottomDialogContainer = view!!.findViewById<LinearLayout>(R.id.ll_bottom_dialog_container)!!
        val tvBottomDialogTitle = view.findViewById<TextView>(R.id.tv_bottom_dialog_title)!!
        val tvBottomDialogCancel = view.findViewById<TextView>(R.id.tv_bottom_dialog_cancel)!!
        val viewBottomDialogDiv = view.findViewById<View>(R.id.view_bottom_dialog_div)!!

        viewBottomDialogDiv.visibility = View.VISIBLE

        tvBottomDialogCancel.setOnClickListener {
            bottomDialog.dismiss()
        }

        tvBottomDialogTitle.visibility = View.VISIBLE
        tvBottomDialogTitle.text = mineProfileData.nick_name

        tvBottomDialogCancel.text = "取消"

        // The row is inflated against the container with attachToRoot false, so it takes the
        // container's layout params but is only attached by addView below.
        val tvReportItem = activity.layoutInflater.inflate(R.layout.bottom_dialog_common_item, llBottomDialogContainer, false) as TextView
        tvReportItem.text = "举报"
        tvReportItem.setOnClickListener {
            bottomDialog.dismiss()
            // With a null or empty report_link, the tap just closes the sheet.
            if (!mineProfileData.report_link.isNullOrEmpty()) {
                SchemeUtil.openWebViewOrScheme(activity, mineProfileData.report_link!!)
            }
        }

        val tvBlockItem = activity.layoutInflater.inflate(R.layout.bottom_dialog_common_item, llBottomDialogContainer, false) as TextView
        tvBlockItem.text = block
        tvBlockItem.setOnClickListener {
            bottomDialog.dismiss()
            if (mineProfileData.report_blacklist_status == 0) {
                // The variable is declared before the builder so the button lambdas can capture
                // it; it is assigned before either button can be tapped.
                var commonDialog: CommonDialog? = null
                commonDialog = CommonDialog.Builder(activity)
                        .title(mineProfileData.report_blacklist_alert, activity.resources.getColor(R.color.common_333333), true)
                        .leftBtn(activity.getString(R.string.cancel), activity.resources.getColor(R.color.common_666666)
                                , activity.resources.getColor(R.color.white)
                                , View.OnClickListener {
                            commonDialog?.dismiss()
                        })
                        .rightBtn(activity.getString(R.string.confirm), activity.resources.getColor(R.color.main_color)
                                , activity.resources.getColor(R.color.white)
                                , View.OnClickListener {
                            commonDialog?.dismiss()
                            activity.mViewModel.requestBlock(8,4,mineProfileData.account_id!!,1)
                        })
                        .build()
                commonDialog.show()
            }else{
                // No confirmation is shown on this path; like the confirmed path, it throws if
                // account_id is null.
                activity.mViewModel.requestBlock(8,4,mineProfileData.account_id!!,-1)
            }

        }
        // The order of the addView calls puts the report row above the block row.
        llBottomDialogContainer.run {
            addView(tvReportItem)
            addView(tvBlockItem)
        }
    }

}
