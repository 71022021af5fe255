/*
 * Builds a modal dialog that can show a title, a scrollable text body, a custom view, up to three
 * bottom buttons, a function button and an outer close icon. Builder setters only record options
 * in a CommonDialogBean, and build() passes that bean to the private constructor. The init block
 * then inflates common_dialog and applies the bean in a fixed order, showing the views whose data
 * is set and adjusting margins, sizes and backgrounds. Color.BLACK acts as "not set" for every
 * color field, so a black color leaves the layout's own color in place. The bean is read only
 * during init, so changing it after build() does not change an existing dialog.
 */
package com.quanedex.framework.ui.commondialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quanedex.framework.R
import com.quanedex.framework.ui.scrollviewmaxheight.MaxHeightScrollView
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.clickDelay

/**
 * The constructor is private, so instances come only from Builder.build(). The dialog uses the
 * R.style.dialog_share theme.
 */
class CommonDialog private constructor(context: Context, dialogData: CommonDialogBean) :
    Dialog(context, R.style.dialog_share) {

    /**
     * Only title is a primary-constructor property, so the generated equals, hashCode, toString
     * and copy consider the title alone and ignore every option declared in the body.
     */
    data class CommonDialogBean(
        var title: CharSequence?
    ) {
        /**
         * Every color here defaults to Color.BLACK, and init skips black colors. Passing
         * Color.BLACK explicitly therefore keeps the layout's color rather than forcing black.
         */
        var titleTextColor: Int = Color.BLACK
        var titleIsBold: Boolean = false
        var content: CharSequence? = null
        var contentView: View? = null
        var contentTextColor: Int = Color.BLACK
        var leftBtnText: CharSequence? = null
        var leftBtnTextColor: Int = Color.BLACK
        var leftBtnBackgroundColor: Int = Color.BLACK
        var leftOnClickListener: View.OnClickListener? = null
        var centerBtnText: CharSequence? = null
        var centerBtnTextColor: Int = Color.BLACK
        var centerBtnBackgroundColor: Int = Color.BLACK
        var centerOnClickListener: View.OnClickListener? = null
        var rightBtnText: CharSequence? = null
        var rightBtnTextColor: Int = Color.BLACK
        var rightBtnBackgroundColor: Int= Color.BLACK
        var rightOnClickListener: View.OnClickListener? = null
        var funcBtnText: CharSequence? = null
        var funcBtnOnclickListener: View.OnClickListener? = null
        var showOutClose: Boolean = false
        /**
         * A null value in these Int options means the layout value is kept. Non-null values are
         * written straight into layout params or padding, so they are in pixels.
         */
        var backgroundColor: Int? = null
        var btnMarginTop: Int? = null
        var contentViewMarginTop: Int? = null
        var backgroundWidth: Int? = null
        var backgroundVerticalPadding: Int? = null
    }

    class Builder(var context: Context) {

        /**
         * Each Builder owns one bean, and every build() call on the same Builder receives that
         * same instance.
         */
        private val dialogData = CommonDialogBean(null)

        /**
         * This shorthand makes the title bold, unlike the bean's default of false.
         */
        fun title(title: String): Builder {
            return title(title, Color.BLACK, true)
        }

        /**
         * 标题
         */
        fun title(title: String, color: Int, isBold: Boolean): Builder {
            dialogData.title = title
            dialogData.titleTextColor = color
            dialogData.titleIsBold = isBold
            return this
        }

        /**
         * 自定义的内容view
         */
        fun contentView(view: View): Builder {
            this.dialogData.contentView = view
            return this
        }

        /**
         * 内容
         */
        fun content(content: CharSequence?): Builder {
            // A null content selects the compact layout in init. An empty string only keeps the
            // text body from being filled and does not trigger that layout.
            return content(content, Color.BLACK)
        }

        /**
         * 内容
         */
        fun content(content: CharSequence?, color: Int): Builder {
            dialogData.content = content
            dialogData.contentTextColor = color
            return this
        }

        /**
         * 左边的按钮
         */
        fun leftBtn(text: String, listener: View.OnClickListener): Builder {
            // Both colors are BLACK here, so the button keeps the text color and background from
            // the layout.
            return leftBtn(text, Color.BLACK, Color.BLACK, listener)
        }

        /**
         * 左边的按钮
         */
        fun leftBtn(
            text: String, textColor: Int, backgroundColor: Int, listener: View.OnClickListener
        ): Builder {
            dialogData.leftBtnText = text
            dialogData.leftBtnTextColor = textColor
            dialogData.leftBtnBackgroundColor = backgroundColor
            dialogData.leftOnClickListener = listener
            return this
        }

        /**
         * 中间的按钮
         */
        fun centerBtn(text: String, listener: View.OnClickListener): Builder {
            return centerBtn(text, Color.BLACK, Color.BLACK, listener)
        }

        /**
         * 中间的按钮
         */
        fun centerBtn(
            text: String, textColor: Int, backgroundColor: Int, listener: View.OnClickListener
        ): Builder {
            dialogData.centerBtnText = text
            dialogData.centerBtnTextColor = textColor
            dialogData.centerBtnBackgroundColor = backgroundColor
            dialogData.centerOnClickListener = listener
            return this
        }

        /**
         * 右边的按钮
         */
        fun rightBtn(text: String, listener: View.OnClickListener): Builder {
            return rightBtn(text, Color.BLACK, Color.BLACK, listener)
        }

        /**
         * 右边的按钮
         */
        fun rightBtn(
            text: String, textColor: Int, backgroundColor: Int, listener: View.OnClickListener
        ): Builder {
            dialogData.rightBtnText = text
            dialogData.rightBtnTextColor = textColor
            dialogData.rightBtnBackgroundColor = backgroundColor
            dialogData.rightOnClickListener = listener
            return this
        }

        /**
         * 功能按钮
         */
        fun funcBtn(text: String, listener: View.OnClickListener): Builder {
            // init attaches this listener through clickDelay rather than setOnClickListener.
            dialogData.funcBtnText = text
            dialogData.funcBtnOnclickListener = listener
            return this
        }

        /**
         * 关闭按钮
         */
        fun showOutClose(): Builder {
            // Once set, the outer close icon is shown and tapping it dismisses the dialog.
            dialogData.showOutClose = true
            return this
        }

        /**
         * 背景颜色
         */
        fun backgroundColor(@ColorInt color:Int): Builder {
            dialogData.backgroundColor = color
            return this
        }

        /**
         * 按钮距离pop顶部的距离
         */
         fun btnMarginTop(margin:Int): Builder {
             // init applies this margin to the left button only, and only when a left button text
             // is set.
             dialogData.btnMarginTop = margin
             return this
         }

        /**
         * 自定义view 距离pop顶部的距离
         */
        fun contentViewMarginTop(margin:Int): Builder {
            dialogData.contentViewMarginTop = margin
            return this
        }

        /**宽度 */
        fun backgroundWidth(width:Int) : Builder{
            dialogData.backgroundWidth = width
            return this
        }

        /**背景上下内边距 */
        fun backgroundVerticalPadding(padding:Int) : Builder{
            dialogData.backgroundVerticalPadding = padding
            return this
        }
        /**
         * build() only constructs and lays out the dialog; the caller still has to call show().
         */
        fun build(): CommonDialog {
            return CommonDialog(context, dialogData)
        }

    }


    init {

        // The layout must be set first, because every findViewById call below looks up views in
        // it.
        setContentView(R.layout.common_dialog)

        // Any non-null title is shown, including an empty string.
        if (dialogData.title != null) {
            findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).text = dialogData.title
            if (dialogData.titleTextColor != Color.BLACK) {
                findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).setTextColor(
                    dialogData.titleTextColor
                )
            }
            // Bold is only ever added; a false value leaves the layout's typeface unchanged.
            if (dialogData.titleIsBold) {
                findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).typeface =
                    Typeface.DEFAULT_BOLD
            }
        }

        // A null or empty content leaves the scroll view at its layout visibility, and the text is
        // not set.
        if (dialogData.content != null && !TextUtils.isEmpty(dialogData.content)) {
            findViewById<MaxHeightScrollView>(R.id.sv_common_dialog_content).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.tv_common_dialog_content).text = dialogData.content
            if (dialogData.contentTextColor != Color.BLACK) {
                findViewById<TextView>(R.id.tv_common_dialog_content).setTextColor(
                    dialogData.contentTextColor
                )
            }
        }

        // A left button also makes view_common_dialog_div visible.
        if (dialogData.leftBtnText != null) {
            findViewById<TextView>(R.id.tv_common_dialog_left_btn).visibility = View.VISIBLE
            findViewById<View>(R.id.view_common_dialog_div).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_common_dialog_left_btn).text = dialogData.leftBtnText
            // mutate() gives this view its own drawable state, so setColor does not recolor other
            // views that share the same drawable. The cast requires the background to be a
            // GradientDrawable.
            if (dialogData.leftBtnBackgroundColor != Color.BLACK) {
                (findViewById<TextView>(R.id.tv_common_dialog_left_btn).background.mutate() as GradientDrawable).setColor(
                    dialogData.leftBtnBackgroundColor
                )
            }
            if (dialogData.leftBtnTextColor != Color.BLACK) {
                findViewById<TextView>(R.id.tv_common_dialog_left_btn).setTextColor(dialogData.leftBtnTextColor)
            }
            dialogData.leftOnClickListener?.let {
                findViewById<TextView>(R.id.tv_common_dialog_left_btn).setOnClickListener(it)
            }
        }

        if (dialogData.centerBtnText != null) {
            findViewById<TextView>(R.id.tv_common_dialog_center_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_common_dialog_center_btn).text =
                dialogData.centerBtnText

            if (dialogData.centerBtnBackgroundColor != Color.BLACK) {
                // Unlike the left and right buttons, setBackgroundColor replaces the center
                // button's background drawable with a plain color instead of recoloring its shape.
                findViewById<TextView>(R.id.tv_common_dialog_center_btn).setBackgroundColor(
                    dialogData.centerBtnBackgroundColor
                )
            }

            if (dialogData.centerBtnTextColor != Color.BLACK) {
                findViewById<TextView>(R.id.tv_common_dialog_center_btn).setTextColor(dialogData.centerBtnTextColor)
            }

            dialogData.centerOnClickListener?.let {
                findViewById<TextView>(R.id.tv_common_dialog_center_btn).setOnClickListener(it)
            }
        }

        if (dialogData.rightBtnText != null) {
            findViewById<TextView>(R.id.tv_common_dialog_right_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_common_dialog_right_btn).text =
                dialogData.rightBtnText

            // This uses the same mutate-then-setColor approach as the left button, so the cast
            // also requires a GradientDrawable background here.
            if (dialogData.rightBtnBackgroundColor != Color.BLACK) {
                (findViewById<TextView>(R.id.tv_common_dialog_right_btn).background.mutate() as GradientDrawable).setColor(
                    dialogData.rightBtnBackgroundColor
                )
            }

            if (dialogData.rightBtnTextColor != Color.BLACK) {
                findViewById<TextView>(R.id.tv_common_dialog_right_btn).setTextColor(dialogData.rightBtnTextColor)
            }

            dialogData.rightOnClickListener?.let {
                findViewById<TextView>(R.id.tv_common_dialog_right_btn).setOnClickListener(it)
            }
        }

        // With no right or center button, the left button gets the rounded-bottom shape. Because
        // that new drawable replaces any color set earlier, the left color is applied again. This
        // branch also runs when no left button was set.
        if (dialogData.rightBtnText == null&&dialogData.centerBtnText==null){
            findViewById<TextView>(R.id.tv_common_dialog_left_btn).setBackgroundResource(R.drawable.r_l_bottom_round_15_shape)
            if (dialogData.leftBtnBackgroundColor != Color.BLACK) {
                (findViewById<TextView>(R.id.tv_common_dialog_left_btn).background.mutate() as GradientDrawable).setColor(
                    dialogData.leftBtnBackgroundColor
                )
            }
            findViewById<View>(R.id.view_div_line_left).visibility = View.GONE
        }

        // The custom view is added as a child of the container. Android throws
        // IllegalStateException if the view already has a parent, so one view cannot be reused in
        // a second dialog.
        if (dialogData.contentView != null) {
            findViewById<FrameLayout>(R.id.fl_content_view_container).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_content_view_container).addView(dialogData.contentView)
        }

        // This compact layout applies only when content is null, not when it is empty. It hides
        // the body, sets the title margins to 35dp left and right and 24dp on top, sets the title
        // size from sp_16, and gives the left button a 24dp top margin.
        if (dialogData.content == null) {
            findViewById<MaxHeightScrollView>(R.id.sv_common_dialog_content).visibility = View.GONE
            (findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).layoutParams as ViewGroup.MarginLayoutParams).leftMargin = DensityUtil.dip2px(context, 35)
            (findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).layoutParams as ViewGroup.MarginLayoutParams).rightMargin = DensityUtil.dip2px(context, 35)
            (findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtil.dip2px(context, 24)
            findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()
            )
            (findViewById<TextView>(R.id.tv_common_dialog_left_btn).layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtil.dip2px(context, 24)
        }

        // This runs after the compact-layout block, so margins set earlier on a null title only
        // affect a view that is gone.
        if (dialogData.title == null) {
            findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).visibility = View.GONE
        }

        // This branch covers both null and empty content when a title is present. For null content
        // it repeats the sp_16 size from the compact block and also sets a 24sp line height.
        if (!dialogData.title.isNullOrEmpty() && dialogData.content.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()
            )
            findViewById<AppCompatTextView>(R.id.tv_common_dialog_title).setLineHeight(DensityUtil.sp2px(context, 24f))
        }

        //功能按钮
        if (dialogData.funcBtnText != null) {
            findViewById<TextView>(R.id.tv_common_dialog_func).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_common_dialog_func).text = dialogData.funcBtnText
            if (dialogData.funcBtnOnclickListener != null) {
                // The listener is invoked from inside the clickDelay callback rather than
                // registered directly on the view.
                findViewById<TextView>(R.id.tv_common_dialog_func).clickDelay { dialogData.funcBtnOnclickListener!!.onClick(this) }
            }
        }

        //关闭按钮
        if (dialogData.showOutClose) {
            findViewById<ImageView>(R.id.iv_common_dialog_out_close).visibility = View.VISIBLE
            // The close icon only dismisses the dialog and runs no caller listener.
            findViewById<ImageView>(R.id.iv_common_dialog_out_close).clickDelay { dismiss() }
        }

        //背景颜色
        dialogData.backgroundColor?.let { findViewById<ConstraintLayout>(R.id.cl_common_dialog_bg)
            .setBackgroundColor(it) }

         //按钮的离pop跟部的margin
        if (dialogData.btnMarginTop!= null&&dialogData.leftBtnText!=null) {
            (findViewById<TextView>(R.id.tv_common_dialog_left_btn).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                dialogData.btnMarginTop!!
        }

        //contentView的离顶部的margin
        if (dialogData.contentViewMarginTop!= null) {
            (findViewById<FrameLayout>(R.id.fl_content_view_container).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                dialogData.contentViewMarginTop!!
        }

        //宽度
        dialogData.backgroundWidth?.let {
            // This changes the existing layout params in place. Passing 600 makes the background
            // 600px wide, and ViewGroup.LayoutParams constants such as MATCH_PARENT also work.
            findViewById<ConstraintLayout>(R.id.cl_common_dialog_bg).layoutParams.width = it
        }

        //背景上下内边距
        dialogData.backgroundVerticalPadding?.let {
            // The same value is used for top and bottom padding, and left and right are set to 0.
            // For example, 20 gives setPadding(0, 20, 0, 20), which discards any horizontal
            // padding from the layout.
            findViewById<ConstraintLayout>(R.id.cl_common_dialog_bg).setPadding(0,it,0, dialogData.backgroundVerticalPadding!!)
        }

    }



}
