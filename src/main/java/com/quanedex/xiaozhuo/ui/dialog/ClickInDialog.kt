/*
 * Builds and fills a check-in dialog from a ClickInBean. The nested Builder collects the bean, a
 * type flag and two click listeners into one ClickInData, and build() passes it to the private
 * constructor, whose init block inflates the layout and writes each view once. The type flag
 * chooses between two layouts: a titled one with a button, or a bottom section that shows either a
 * single success text or a left/count/right row. A row of day dots is then colored from
 * clock_in_num modulo 7, and the listeners are attached last. setTips can overwrite some of those
 * views after construction.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.bean.ClickInBean

/**
 * The constructor is private, so Builder.build is the only way to create the dialog, and it always
 * passes a non-null ClickInData.
 */
class ClickInDialog private constructor(context: Context, dialogData: ClickInData?) :
    Dialog(
        context,
        R.style.dialog_share
    ) {

    init {
        setContentView(R.layout.dialog_click_in)
        if (dialogData != null) {
            // Any type other than 1 takes this branch, including null when setType was never
            // called on the Builder.
            if(dialogData?.type != 1){
                findViewById<View>(R.id.view_clickin_bottom).visibility = View.GONE
                findViewById<TextView>(R.id.tv_clickin_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = dialogData?.clickIn?.msg5

                findViewById<TextView>(R.id.tv_clickin_btn).text = dialogData?.clickIn?.button_text
            }else{
                findViewById<View>(R.id.view_clickin_bottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_clickin_btn).visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                // Any is_success value other than 0 shows the single success text and hides the
                // count row; 0 shows the row and hides the text, so exactly one of the two is
                // visible.
                if(dialogData?.clickIn?.is_success != 0){
                    findViewById<TextView>(R.id.tv_clickin_success).text = dialogData?.clickIn?.msg5
                    findViewById<LinearLayout>(R.id.ll_clickin_dialog_content).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_clickin_success).visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tv_clickin_left).text = dialogData?.clickIn?.msg2
                    findViewById<TextView>(R.id.tv_clickin_right).text = dialogData?.clickIn?.msg3
                    // The count is padded with one space on each side, e.g. 5 becomes " 5 ".
                    findViewById<TextView>(R.id.tv_clickin_content).text =  " " + dialogData?.clickIn?.clock_in_num.toString() + " "
                    findViewById<TextView>(R.id.tv_clickin_success).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_clickin_dialog_content).visibility = View.VISIBLE
                }
            }

            // The steps from here on run for both types, after the branch above has chosen which
            // sections are visible.
            ImageUtil.showImageView(context,findViewById<ImageView>(R.id.img_clickin_logo),dialogData?.clickIn?.image_logo)
            ImageUtil.showImageView(context,findViewById<ImageView>(R.id.img_clickin_last),dialogData?.clickIn?.image_last)
            findViewById<TextView>(R.id.tv_clickin_tips).text = dialogData?.clickIn?.msg4
            // Needs clickIn and its clock_in_num to be non-null, since !! throws otherwise. A
            // count of 0 or less leaves every dot with its layout background and sets no day
            // label.
            if (dialogData?.clickIn?.clock_in_num!! > 0) {
                // The count is reduced to a position in a seven-day cycle, and the first N dots
                // turn blue. For example, 9 gives 9 % 7 = 2, so tv_clickin_num2 gets msg1 and dots
                // 1 and 2 turn blue. Cases 1 to 6 also need msg1 to be non-null because of the !!.
                when(dialogData?.clickIn?.clock_in_num!!%7){
                    // A positive multiple of 7, such as 14, lands here. All six dots turn blue,
                    // but unlike case 6 no day label is written.
                    0->{
                        findViewById<View>(R.id.view_clickin_tips1).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips2).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips3).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips4).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips5).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips6).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                    }
                    1->{
                        findViewById<TextView>(R.id.tv_clickin_num1).text = dialogData?.clickIn?.msg1!!
                        findViewById<View>(R.id.view_clickin_tips1).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                    }
                    2->{
                        findViewById<TextView>(R.id.tv_clickin_num2).text = dialogData?.clickIn?.msg1!!
                        findViewById<View>(R.id.view_clickin_tips1).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips2).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                    }
                    3->{
                        findViewById<TextView>(R.id.tv_clickin_num3).text = dialogData?.clickIn?.msg1!!
                        findViewById<View>(R.id.view_clickin_tips1).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips2).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips3).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                    }
                    4->{
                        findViewById<TextView>(R.id.tv_clickin_num4).text = dialogData?.clickIn?.msg1!!
                        findViewById<View>(R.id.view_clickin_tips1).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips2).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips3).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips4).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                    }
                    5->{
                        findViewById<TextView>(R.id.tv_clickin_num5).text = dialogData?.clickIn?.msg1!!
                        findViewById<View>(R.id.view_clickin_tips1).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips2).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips3).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips4).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips5).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                    }
                    // Colors the same six dots as case 0, but also writes msg1 into the sixth
                    // label.
                    6->{
                        findViewById<View>(R.id.view_clickin_tips1).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips2).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips3).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips4).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips5).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<View>(R.id.view_clickin_tips6).background = context.resources.getDrawable(R.drawable.ic_oval_blue)
                        findViewById<TextView>(R.id.tv_clickin_num6).text = dialogData?.clickIn?.msg1!!
                    }

                }
            }
            // If tvBtn or closeBtn was not called on the Builder, null is passed and the view gets
            // no listener from here. The button listener is attached even when type 1 has hidden
            // the button.
            findViewById<TextView>(R.id.tv_clickin_btn).setOnClickListener(dialogData.onTvClickListener)
            findViewById<ImageView>(R.id.img_dialog_close).setOnClickListener(dialogData.onCloseClickListener)
        }
    }

    /**
     * Forces a first-day look: it sets day label 1, the button text and background, and the first
     * dot, overwriting what init wrote. It can be called any time after construction, because init
     * has already set the content view.
     */
    fun setTips(){
        findViewById<TextView>(R.id.tv_clickin_num1).text = "第一天"
        findViewById<TextView>(R.id.tv_clickin_btn).text = "打卡一天"
        findViewById<TextView>(R.id.tv_clickin_btn).setBackgroundResource(R.drawable.bg_e9_radius4)
        findViewById<View>(R.id.view_clickin_tips1).background = context.resources.getDrawable(R.drawable.ic_oval_blue)

    }

    /**
     * Mutable holder that the Builder fills before build(). The Builder always constructs it with
     * a null title.
     */
    data class ClickInData(var title: CharSequence?) {
        /**
         * Compared only with 1 in init; null and every other value select the titled layout.
         */
        var type: Int? = null
        var clickIn: ClickInBean? = null
        var onTvClickListener: View.OnClickListener? = null
        var onCloseClickListener: View.OnClickListener? = null
    }

    /**
     * Each setter writes into one shared ClickInData and returns this for chaining. Because init
     * reads the data only while the dialog is being built, setter calls made after build() do not
     * change a dialog that already exists.
     */
    class Builder(var context: Context) {
        private val dialogData = ClickInData(null)
        fun setData(c: ClickInBean): Builder {
            dialogData.clickIn = c
            return this
        }
        fun setType(type: Int): Builder {
            dialogData.type = type
            return this
        }
        fun closeBtn(listener: View.OnClickListener): Builder {
            dialogData.onCloseClickListener = listener
            return this
        }
        fun tvBtn(listener: View.OnClickListener): Builder {
            dialogData.onTvClickListener = listener
            return this
        }
        /**
         * setData must be called before this, because init dereferences clickIn's clock_in_num
         * with !!.
         */
        fun build(): ClickInDialog {
            return ClickInDialog(context, dialogData)
        }
    }
}
