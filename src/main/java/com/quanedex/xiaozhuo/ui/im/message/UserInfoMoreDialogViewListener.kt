/*
 * Fills the common bottom-sheet layout with a single report entry. bindView hides the title and
 * divider, sets cancel to dismiss, and inflates one item. That item closes the sheet and then
 * opens the user's report link. The activity and user data come from the outer click listener.
 * Both nested listeners share the same dialog reference so they can dismiss it.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.R
import me.shaohui.bottomdialog.BottomDialog

class UserInfoMoreDialogViewListener(private val outer: UserInfoMoreClickListener, private val bottomDialog: BottomDialog) : BottomDialog.ViewListener {
    override fun bindView(v: View) {
        val llBottomDialogContainer = v.findViewById<LinearLayout>(R.id.ll_bottom_dialog_container)
        val tvBottomDialogTitle = v.findViewById<TextView>(R.id.tv_bottom_dialog_title)
        val tvBottomDialogCancel = v.findViewById<TextView>(R.id.tv_bottom_dialog_cancel)
        val view = v.findViewById<View>(R.id.view_bottom_dialog_div)
        view.visibility = View.GONE
        tvBottomDialogCancel.setOnClickListener(CancelClickListener(bottomDialog))
        tvBottomDialogTitle.visibility = View.GONE
        tvBottomDialogCancel.text = "取消"

        // With attachToRoot false, inflate returns the item itself, so the TextView cast holds and
        // the item is added below. With true, it would return the container instead.
        val userInfoMore = outer.activity.layoutInflater.inflate(R.layout.bottom_dialog_common_item, llBottomDialogContainer,false) as TextView
        userInfoMore.text = "举报"
        userInfoMore.setOnClickListener(ReportClickListener(bottomDialog,outer))
        llBottomDialogContainer.addView(userInfoMore)
    }
    private class CancelClickListener internal constructor(private val bottomDialog: BottomDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            bottomDialog.dismiss()
        }
    }
    private class ReportClickListener internal constructor(private val bottomDialog: BottomDialog,private val outer:UserInfoMoreClickListener) : View.OnClickListener {
        override fun onClick(it: View?) {
            bottomDialog.dismiss()
            // A null or empty link only closes the sheet and opens nothing.
            if (!TextUtils.isEmpty(outer.data.report_link)){
                SchemeUtil.openWebViewOrScheme(outer.activity,outer.data.report_link!!)
            }
        }
    }
}
