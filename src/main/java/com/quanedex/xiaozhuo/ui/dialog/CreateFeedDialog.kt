/*
 * Builds a dialog from the add_energy part of a CreateFeedBean: two images, several texts, and a
 * button that opens button_link through SchemeUtil. A stored preference picks one of two layouts.
 * When it is true, the number text shows and the checkbox row and close icon are hidden; otherwise
 * the reverse. Ticking the checkbox writes that preference. Builder stores the bean and a close
 * listener, then build() passes both to the private constructor, which binds everything once in
 * init.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.inspiration.CreateFeedBean
import com.quanedex.xiaozhuo.utils.PreferenceUtils

class CreateFeedDialog private constructor(context: Context, dialogData: CreateFeedDialogBean) : Dialog(context, R.style.dialog_share) {
    init {
        setContentView(R.layout.layout_createfeed_view)
        // With no bean set, nothing below runs, so the layout keeps its default content and no
        // listeners are attached.
        if (dialogData.createFeedBean!=null){
            // The preference is read only once, here, so toggling the checkbox does not change
            // this dialog's visibility; it affects the next dialog built.
            if (PreferenceUtils.isShowCreateFeedDesc()){
                findViewById<TextView>(R.id.tv_createfeed_dialog_num).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_createfeed_dialog).visibility=View.GONE
                findViewById<ImageView>(R.id.img_createfeed_dialog_close).visibility=View.GONE
            }else{
                findViewById<TextView>(R.id.tv_createfeed_dialog_num).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_createfeed_dialog).visibility=View.VISIBLE
                findViewById<ImageView>(R.id.img_createfeed_dialog_close).visibility=View.VISIBLE
            }
            ImageUtil.showImageView(context,findViewById(R.id.img_createfeed_dialog_author), dialogData.createFeedBean?.add_energy?.avatar)
            ImageUtil.showImageView(context,findViewById(R.id.img_createfeed_dialog_orange), dialogData.createFeedBean?.add_energy?.orange_image)
            findViewById<TextView>(R.id.tv_createfeed_dialog_title).text=dialogData.createFeedBean?.add_energy?.avatar_text
            findViewById<TextView>(R.id.tv_createfeed_dialog_num_content).text=dialogData.createFeedBean?.add_energy?.energy_num_text
            findViewById<TextView>(R.id.tv_createfeed_dialog_title_content).text=dialogData.createFeedBean?.add_energy?.publish_title
            findViewById<TextView>(R.id.tv_createfeed_dialog_content).text=dialogData.createFeedBean?.add_energy?.publish_desc
            findViewById<TextView>(R.id.tv_createfeed_btn).text= dialogData.createFeedBean?.add_energy?.button_text
            findViewById<TextView>(R.id.tv_createfeed_btn).clickDelay {
                // button_link is read with !! only at tap time, so a null link throws on click,
                // not at build. The dialog is not dismissed here.
                SchemeUtil.openWebViewOrScheme(context,dialogData.createFeedBean?.add_energy?.button_link!!,null)
            }
            // Each toggle saves isChecked at once, whether or not the dialog is later closed.
            findViewById<AppCompatCheckBox>(R.id.cb_createfeed_dialog).setOnCheckedChangeListener { _, isChecked ->
                PreferenceUtils.setShowCreateFeedDialogDesc(isChecked)
            }
            // The close icon never calls dismiss itself; only the closeBtn listener runs, so that
            // caller must dismiss the dialog.
            findViewById<ImageView>(R.id.img_createfeed_dialog_close)
                    .setOnClickListener(dialogData.onCloseClickListener)
        }
    }

    class Builder(var context: Context) {
        private val dialogData = CreateFeedDialogBean()
        fun setData(createFeedBean: CreateFeedBean): Builder {
            dialogData.createFeedBean = createFeedBean
            return this
        }
        fun closeBtn(listener:View.OnClickListener):Builder{
            dialogData.onCloseClickListener=listener
            return this
        }
        fun build(): CreateFeedDialog {
            val commonMessageDialog = CreateFeedDialog(context, dialogData)
            return commonMessageDialog
        }
    }

    data class CreateFeedDialogBean(
            var title: CharSequence? = null
    ){
        var createFeedBean : CreateFeedBean? = null
        var onCloseClickListener : View.OnClickListener? = null
    }
}
