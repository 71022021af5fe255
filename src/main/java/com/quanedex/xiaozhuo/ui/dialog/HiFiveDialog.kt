/*
 * Builds a greeting dialog from one HiFiveItemData record. The Builder stores the item and a
 * button listener in a HiFiveDialogBean, and build() hands that bean to the private constructor.
 * The init block then fills the images and texts, wires the button and close icon, and starts a
 * pop-in animation on the title image. The bean is read only during construction, so builder calls
 * made after build() do not change a dialog already built.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveItemData

class HiFiveDialog private constructor(context: Context, dialogData: HiFiveDialogBean) : Dialog(context, R.style.dialog_hifive) {
    class Builder(var context: Context) {
        /**
         * Each Builder owns one bean, and build() passes that same instance, so calling build()
         * twice gives dialogs that share it.
         */
        private val dialogData: HiFiveDialogBean = HiFiveDialogBean(null)
        fun setData(data: HiFiveItemData): Builder {
            this.dialogData.data = data
            return this
        }

        fun click(listener: android.view.View.OnClickListener): Builder {
            this.dialogData.onClickListener = listener
            return this
        }

        fun build(): HiFiveDialog {
            return HiFiveDialog(this.context, this.dialogData)
        }
    }

    data class HiFiveDialogBean(var title: CharSequence?) {
        var onClickListener: android.view.View.OnClickListener? = null
        var data: HiFiveItemData? = null
    }

    init {
        setContentView(R.layout.mine_hi_five_dialog)
        // If no item was set, every URL and text below is null, since each read goes through the
        // safe call on data.
        ImageUtil.showImageView(context, findViewById(R.id.img_hi_five_title), dialogData.data?.shake_hands_image?.image_original, R.mipmap.icon_hi_five_dialog)
        ImageUtil.showImageView(context, findViewById(R.id.img_hi_five_content), dialogData.data?.middle_text_image?.image_original, R.mipmap.icon_hi_five_content)
        ImageUtil.showImageView(context, findViewById(R.id.img_hi_five_author), dialogData.data?.avatar)
        findViewById<TextView>(R.id.tv_hi_five_content).text = dialogData.data?.nick_name
        findViewById<TextView>(R.id.tv_hi_five_btn).text = dialogData.data?.button_text
        // The button runs only the supplied listener, or none if click() was never called; nothing
        // here dismisses the dialog on that click, unlike the close icon.
        findViewById<TextView>(R.id.tv_hi_five_btn).setOnClickListener(dialogData.onClickListener)
        findViewById<ImageView>(R.id.img_dialog_close).clickDelay { dismiss() }
        // Both axes scale together from 0.5 to 1.2 and back to 1 over 500 ms, overshooting by 20%
        // before settling at full size; the animation starts at construction, not at show().
        val objectAnim1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_hi_five_title), "scaleX", 0.5f, 1.2f, 1f)
        val objectAnim2 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_hi_five_title), "scaleY", 0.5f, 1.2f, 1f)
        val list = listOf(objectAnim1, objectAnim2)
        val animSet = AnimatorSet ()
        animSet.playTogether(list)
        animSet.duration = 500
        animSet.start ()
    }

}
