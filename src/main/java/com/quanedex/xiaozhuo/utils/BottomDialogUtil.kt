/*
 * Shows a bottom sheet from bottom_dialog_common with one text row for each DialogItem, in list
 * order. The rows are built inside bindView when the dialog view is created. Tapping a row
 * dismisses the sheet and then runs that item's action. A null title hides the title and divider
 * and labels the cancel row. Any other title is shown as given.
 */
package com.quanedex.xiaozhuo.utils

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.quanedex.framework.base.BaseActivity
import com.quanedex.xiaozhuo.R
import me.shaohui.bottomdialog.BottomDialog

object BottomDialogUtil {

    fun showDialog(
        context: BaseActivity,
        funcList: List<DialogItem>,
        title: String? = null,
    ) {
        val dialog = BottomDialog.create(context.supportFragmentManager)
        dialog.setViewListener(object : BottomDialog.ViewListener {
            override fun bindView(view: View?) {
                // The view is only dereferenced after the layout set in showDialog has been
                // inflated.
                val container = view!!.findViewById<LinearLayout>(R.id.ll_bottom_dialog_container)
                val titleView = view.findViewById<TextView>(R.id.tv_bottom_dialog_title)
                val cancel = view.findViewById<TextView>(R.id.tv_bottom_dialog_cancel)
                val divView = view.findViewById<View>(R.id.view_bottom_dialog_div)
                // Only the untitled case hides the title and divider and sets the cancel text;
                // with a title the title text is shown. The cancel row always dismisses the dialog.
                cancel.setOnClickListener { dialog.dismiss() }
                if (title == null) {
                    divView.visibility = View.GONE
                    cancel.text = "取消"
                    titleView.visibility = View.GONE
                } else {
                    titleView.text = title
                }

                for (item in funcList) {
                    val temp = context.layoutInflater.inflate(
                        R.layout.bottom_dialog_common_item, container, false)
                    temp as TextView
                    temp.text = item.text
                    temp.setOnClickListener {
                        // The dialog is dismissed before the action runs, so the action can open
                        // another dialog or screen.
                        dialog.dismiss()
                        item.func()
                    }

                    container.addView(temp)
                }
            }
        })
        // The layout resource and full-screen style are set before show. bindView relies on that
        // layout containing the IDs it looks up.
        dialog.setLayoutRes(R.layout.bottom_dialog_common).setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.show()
    }

    /**
     * Pairs a row label with the action that runs when the row is tapped.
     */
    class DialogItem(val text: String, val func: () -> Unit)
}
