/*
 * Handles the shield item of the share menu. It closes the share view when that is the current
 * activity, and if the header data has non-empty shield text, it shows a dialog titled with that
 * text. The dialog goes into a Ref.ObjectRef that is created first and handed to both button
 * listeners, so they can dismiss the dialog once build() fills the reference.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.text.TextUtils
import android.view.View

import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareViewItemModel

import kotlin.jvm.internal.Ref

class ShieldTextClickListener(private val activity: InspirationDetailActivity) :ShareViewItemModel.ClickListener{
    override fun onClick(view: View?) {
        if (XiaoZhuoApplication.getInstance()!!.currentActivity is ActivityShareView){
            (XiaoZhuoApplication.getInstance()!!.currentActivity as ActivityShareView).dismiss()
        }
        // A null mHeadData or shield_text throws at the !!, while an empty string skips the
        // dialog.
        if (!TextUtils.isEmpty(activity.mHeadData?.shield_text!!)){
            // holder so the button listeners can reach the dialog built below
            val commonDialog = Ref.ObjectRef<CommonDialog?>()
            commonDialog.element = null
            commonDialog.element = CommonDialog.Builder(activity)
                    .title(activity.mHeadData?.shield_text!!, activity.resources.getColor(R.color.common_333333), true)
                    .leftBtn(activity.getString(R.string.cancel), activity.resources.getColor(R.color.common_666666), activity.resources.getColor(R.color.white), ShieldCancelClickListener(commonDialog))
                    .rightBtn(activity.getString(R.string.confirm), activity.resources.getColor(R.color.main_color), activity.resources.getColor(R.color.white), ShieldConfirmClickListener(activity,commonDialog))
                    .build()
            commonDialog.element?.show()
        }
    }
}
