/*
 * Fills the upload bottom dialog by setting its title and cancel text, then adding album and video
 * rows. Each row gets a listener holding this object, through which it reaches the activity and
 * dismisses the dialog.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.quanedex.xiaozhuo.R

import me.shaohui.bottomdialog.BottomDialog

class ShowDialogViewListener(val activity: ProfileActivity, val bottomDialog: BottomDialog) : BottomDialog.ViewListener {
    override fun bindView(v: View?) {
        // A null view fails this non-null assertion before anything is bound.
        val container = v!!.findViewById<LinearLayout>(R.id.ll_bottom_dialog_container)
        val title = v.findViewById<TextView>(R.id.tv_bottom_dialog_title)
        val cancel = v.findViewById<TextView>(R.id.tv_bottom_dialog_cancel)
        cancel.setOnClickListener(DialogCancelListener(this))
        title.text = "上传图片"
        cancel.text = "取消"
        // Inflated with no parent and then cast, so the item layout's root must be a TextView.
        val child2 = activity.layoutInflater.inflate(R.layout.bottom_dialog_common_item, null)
        val item2 = child2 as TextView
        item2.text = "视频"
        item2.setOnClickListener(VideoChooseListener(this))
        val child = activity.layoutInflater.inflate(R.layout.bottom_dialog_common_item, null)
        val item1 = child as TextView
        item1.text = "相册"
        item1.setOnClickListener(AlbumChooseListener(this))
        // Album is added before video, so it shows first even though it was built second.
        container.addView(item1)
        container.addView(item2)
    }
}
