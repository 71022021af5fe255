/*
 * Shows a gift dialog with a name, a description and a remote image, closed through its close
 * icon. A Builder collects the values with setData, and build() passes them to the private
 * constructor, whose init fills the views once.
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

/**
 * 礼品弹窗
 */
class GiftDialog private constructor(context: Context, dialogData: CollectOrangeDialogBean) :
    Dialog(context, R.style.dialog_share) {

    init {
        setContentView(R.layout.mine_gift_dialog)
        findViewById<TextView>(R.id.tv_gift_dialog_name).run {
            text = dialogData.name
        }

        findViewById<TextView>(R.id.tv_gift_dialog_content).run {
            text = dialogData.desc
        }
        findViewById<TextView>(R.id.tv_gift_dialog_name).run {
            text = dialogData.name
        }
        findViewById<ImageView>(R.id.img_gift_dialog).run {
            ImageUtil.showImageView(
                context,
                this,
                dialogData.imgUrl
            )
        }
        // The close icon only dismisses the dialog and invokes no caller callback.
        findViewById<ImageView>(R.id.img_dialog_close).clickDelay {
            dismiss()
        }
    }

    /**
     * @param title CharSequence?
     */
    data class CollectOrangeDialogBean(var title: CharSequence?) {
        /**
         * Only title takes part in the data-class equals, hashCode and copy. These body properties
         * do not.
         */
        var imgUrl: String? = null
        var name: String? = null
        var desc: String? = null
        var onClickListener: View.OnClickListener? = null
    }

    class Builder(context: Context) {
        var context: Context = context
        private val dialogData: CollectOrangeDialogBean = CollectOrangeDialogBean(
            null
        )


        /**
         * If setData is never called, build() still constructs the dialog, with name, desc and
         * imgUrl left null.
         */
        fun setData(
            imgUrl: String,
            name: String,
            desc: String
        ): Builder {
            dialogData.imgUrl = imgUrl
            dialogData.name = name
            dialogData.desc = desc
            return this
        }


        fun build(): GiftDialog {
            return GiftDialog(context, dialogData)
        }

    }
}
