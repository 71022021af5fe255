/*
 * Shows a delivery-help dialog when the view passed to invoke is clicked. The help text, title and
 * button label come from activity.data's delivery_help_info.alert_info. The text sits in a
 * height-capped scroll view inside a CommonDialog with one button. The dialog is stored on
 * activity.commonDialog so that button can dismiss it.
 */
package com.quanedex.xiaozhuo.ui.order

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.ui.scrollviewmaxheight.MaxHeightScrollView
import com.quanedex.framework.util.DensityUtil
import com.quanedex.xiaozhuo.R

import kotlin.jvm.internal.Lambda

internal class OrderConfirmDrinkSetDataLambda(val activity: OrderConfirmDrinkActivity) : Lambda<Unit>(1), Function1<View, Unit> {
    
    override fun invoke(it: android.view.View) {
        // 配送帮助
        val scrollView = MaxHeightScrollView(activity)
        // Caps the scroll view at 290 converted by DensityUtil.dip2px375, so a long description
        // scrolls instead of enlarging the dialog.
        scrollView.mMaxHeight = DensityUtil.dip2px375(activity, 290)
        val textView = TextView(activity)
        // Makes any links in desc tappable.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // A null anywhere in this chain throws NullPointerException before any dialog exists;
        // title and confirm_text below behave the same.
        textView.text = activity.data?.data?.delivery_help_info?.alert_info?.desc!!
        // FrameLayout.LayoutParams extends MarginLayoutParams, so the margin casts on the next two
        // lines succeed.
        scrollView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (scrollView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = DensityUtil.dip2px(activity, 20)
        (scrollView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = DensityUtil.dip2px(activity, 20)
        textView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        scrollView.addView(textView)

        // The button listener reads activity.commonDialog when clicked, so it dismisses this
        // dialog.
        activity.commonDialog = CommonDialog.Builder(activity)
            .title( activity.data?.data?.delivery_help_info?.alert_info?.title!!,
                activity.resources.getColor(R.color.common_333333), true)
            .contentView(scrollView)
            .leftBtn(
                activity.data?.data?.delivery_help_info?.alert_info?.confirm_text!!,
                activity.resources.getColor(R.color.main_color),
                activity.resources.getColor(R.color.white),
                View.OnClickListener { _ ->
                    activity.commonDialog.dismiss()
                }).build()
        activity.commonDialog.show()

    }
}
