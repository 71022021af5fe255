/*
 * Shows a single remote image as a dialog with a close icon. The Builder fills an ImageDialogBean
 * with the URL, a width and height, a force flag and two click listeners, and build() passes that
 * bean to the private constructor. Its init block sizes the image view through
 * DensityUtil.dip2px375, loads the URL and attaches both listeners. Beyond inflating the layout,
 * everything depends on a URL having been set.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.RoundImageView

class ImageDialog private constructor(context: Context, dialogData: ImageDialogBean) : Dialog(context, R.style.dialog_share) {
    class Builder(var context: Context) {
        /**
         * Every setter mutates this one bean, and build() hands the same instance to each dialog
         * it creates.
         */
        private val dialogData: ImageDialogBean = ImageDialogBean(null)
        fun imgUrl(url: String): Builder {
            this.dialogData.imgUrl = url
            return this
        }

        fun setWidth(w: Int): Builder {
            this.dialogData.width = w
            return this
        }

        fun setHeight(h: Int): Builder {
            this.dialogData.height = h
            return this
        }

        fun setForce(b: Boolean): Builder {
            this.dialogData.force = b
            return this
        }

        fun imgBtn(listener: View.OnClickListener): Builder {
            this.dialogData.onDialogClickListener = listener
            return this
        }
        fun closeBtn(listener: View.OnClickListener): Builder {
            this.dialogData.onCloseClickListener = listener
            return this
        }
        fun build(): ImageDialog {
            return ImageDialog(this.context, this.dialogData)
        }
    }

    data class ImageDialogBean(var title: CharSequence?) {
        var imgUrl: String? = null
        var onCloseClickListener: View.OnClickListener? = null
        var onDialogClickListener: View.OnClickListener? = null
        /**
         * Width and height must both be set whenever imgUrl is, because init dereferences them
         * with !! and throws NullPointerException otherwise.
         */
        var width: Int? = null
        var height: Int? = null
        /**
         * When true, init hides the close icon, although its listener is still attached.
         */
        var force: Boolean = false
    }

    init {
        setContentView(R.layout.image_dialog)

        // Without a URL the layout shows as inflated, with no resizing and no listener attached
        // from the builder.
        if (dialogData.imgUrl != null) {
            //取控件img_dialog当前的布局参数
            val linearParams: RelativeLayout.LayoutParams = findViewById<RoundImageView>(R.id.img_dialog).layoutParams as (RelativeLayout.LayoutParams)
            // Sizes pass through dip2px375 first, whereas ProgressBarDialog applies the same
            // values unconverted.
            linearParams.width = DensityUtil.dip2px375(context, dialogData.width!!)
            linearParams.height = DensityUtil.dip2px375(context, dialogData.height!!)
            findViewById<RoundImageView>(R.id.img_dialog).layoutParams = linearParams// 使设置好的布局参数应用到控件img_dialog
            if (dialogData.force) {
                findViewById<ImageView>(R.id.img_dialog_close).visibility = View.GONE
            }
            ImageUtil.showImageView(context, findViewById(R.id.img_dialog), dialogData.imgUrl)
            findViewById<RoundImageView>(R.id.img_dialog).setOnClickListener(dialogData.onDialogClickListener)
            // The dialog never dismisses itself on this click, so a close listener that does not
            // call dismiss() leaves it open.
            findViewById<ImageView>(R.id.img_dialog_close).setOnClickListener(dialogData.onCloseClickListener)
        }
    }

}
