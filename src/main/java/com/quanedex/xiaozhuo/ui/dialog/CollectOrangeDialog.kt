/*
 * Builds a dialog from a DialogInfo. The private constructor's init block fills three texts, loads
 * an image from its URL and sizes it from the data's width and height, attaches the caller's
 * listener to the link text, and makes the close icon dismiss the dialog. Builder gathers the data
 * and listener in a bean, and build() hands the bean over. So setData must come before build, or
 * construction throws.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.mineprofile.DialogInfo

class CollectOrangeDialog private constructor(context: Context, dialogData: CollectOrangeDialogBean) : Dialog(context, R.style.dialog_share) {
    init {
        setContentView(R.layout.mine_collect_orange_dialog)
        findViewById<TextView>(R.id.tv_collect_orange_dialog_desc).text = dialogData.data?.desc
        findViewById<TextView>(R.id.tv_collect_orange_dialog_title).text = dialogData.data?.title
        findViewById<TextView>(R.id.tv_collect_orange_dialog_name).text = dialogData.data?.name
        ImageUtil.showImageView(context,findViewById(R.id.img_collect_orange_dialog),dialogData.data?.image_info?.image_url)
        val layoutParams = findViewById<ImageView>(R.id.img_collect_orange_dialog).layoutParams as LinearLayout.LayoutParams
        // The width and height go through dip2px before use. The !! makes construction throw a
        // NullPointerException if data, image_info or either dimension is null.
        layoutParams.width=DensityUtil.dip2px(context,dialogData.data?.image_info?.image_width!!)
        layoutParams.height=DensityUtil.dip2px(context,dialogData.data?.image_info?.image_height!!)
        // Assigning the params back makes the view request a new layout at the new size.
        findViewById<ImageView>(R.id.img_collect_orange_dialog).layoutParams=layoutParams
        // The listener is passed as stored, so if click() was never called the link has no click
        // action.
        findViewById<TextView>(R.id.tv_collect_orange_dialog_link).setOnClickListener(dialogData.onClickListener)
        findViewById<ImageView>(R.id.img_dialog_close).clickDelay {
            dismiss()
        }
    }

    class Builder(var context: Context) {
        private val dialogData = CollectOrangeDialogBean()
        fun setData(data: DialogInfo): Builder {
            dialogData.data = data
            return this
        }
        fun click(listener:View.OnClickListener):Builder{
            dialogData.onClickListener=listener
            return this
        }
        /**
         * Each build() call makes a new dialog from the same bean, so later setter calls also
         * change what a rebuilt dialog shows.
         */
        fun build(): CollectOrangeDialog {
            val commonMessageDialog = CollectOrangeDialog(context, dialogData)
            return commonMessageDialog
        }
    }

    /**
     * data and onClickListener are declared in the body, so the generated equals, hashCode,
     * toString and copy use only title.
     */
    data class CollectOrangeDialogBean(
            var title: CharSequence? = null
    ){
        var data : DialogInfo? = null
        var onClickListener : View.OnClickListener? = null
    }
}
