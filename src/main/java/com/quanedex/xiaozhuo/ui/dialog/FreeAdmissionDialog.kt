/*
 * Shows a dialog with a name, two text lines, a remote image and a close icon. A Builder fills one
 * MemberActionAlert, and build() passes that same object to the private constructor, whose init
 * copies the texts into the views once and wires up the close icon.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

class FreeAdmissionDialog private constructor(context: Context, dialogData: MemberActionAlert?) :
    Dialog(context, R.style.dialog_share) {

    init {
        setContentView(R.layout.free_admission_dialog)
        if (dialogData != null) {
            findViewById<TextView>(R.id.tv_name).run {
                text = dialogData.name
            }
            findViewById<TextView>(R.id.tv_content).run {
                text = dialogData.content
            }
            findViewById<TextView>(R.id.tv_sub_content).run {
                text = dialogData.subContent
            }
            findViewById<ImageView>(R.id.img_logo).run {
                ImageUtil.showImageView(
                    context,
                    this,
                    dialogData.imgUrl
                )
            }
        }
        findViewById<ImageView>(R.id.img_dialog_close_free).run {
            // Dismisses first, then passes the click to the caller's listener, with the close
            // ImageView as the clicked view. With no listener set, the click only closes the
            // dialog.
            clickDelay {
                dismiss()
                dialogData?.onCloseClickListener?.onClick(this)
            }
        }
    }
    
    /**
     * @param title CharSequence?
     */
    data class MemberActionAlert(var title: CharSequence?) {
        /**
         * Only title is in the primary constructor, so the data-class equals, hashCode, toString
         * and copy ignore this property and the other body properties.
         */
        var imgUrl: String? = null
        var name: String? = null
        var content: String? = null
        var subContent: String? = null
        var onDialogClickListener: View.OnClickListener? = null
        var onCloseClickListener: View.OnClickListener? = null
    }
    
    class Builder(context: Context) {
        var context: Context = context
        /**
         * The built dialog shares this instance and reads onCloseClickListener only when the icon
         * is clicked. A later closeBtn call therefore still changes the action, but a later
         * setData does not change the text already shown.
         */
        private val dialogData: MemberActionAlert = MemberActionAlert(
            null
        )
        
        fun setData(
            imgUrl: String,
            name: String,
            content: String,
            subContent: String
        ): Builder {
            dialogData.imgUrl = imgUrl
            dialogData.name = name
            dialogData.content = content
            dialogData.subContent = subContent
            return this
        }
        
        
        fun closeBtn(listener: View.OnClickListener): Builder {
            dialogData.onCloseClickListener = listener
            return this
        }
        
        fun build(): FreeAdmissionDialog = FreeAdmissionDialog(context, dialogData)
        
    }
}
