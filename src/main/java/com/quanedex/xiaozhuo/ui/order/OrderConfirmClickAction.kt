/*
 * Runs the drink-order confirm tap by reading and writing the activity's fields directly. When
 * delivery orders are blocked and an alert title exists, it shows a one-button CommonDialog and
 * stops. Otherwise it shows loading, gathers the checkout choices and asks the view model to
 * create the order.
 */
package com.quanedex.xiaozhuo.ui.order

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox

import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.xiaozhuo.R

internal class OrderConfirmClickAction(private val activity: OrderConfirmDrinkActivity) : (View) -> Unit {


    override fun invoke(it: View) {
        // Any value other than 1, including null, counts as blocked, but the alert needs a
        // non-empty title to appear.
        if (activity.data?.data?.can_create_delivery_order != 1 &&
            activity.data?.data?.delivery_alert_info != null && !TextUtils.isEmpty(
                activity.data?.data?.delivery_alert_info
                    ?.title
            )
        ) {
            // The dialog is kept on the activity so its button listener can dismiss it later; desc
            // and button_text are forced non-null, so a title without them throws.
            activity.commonDialog =
                CommonDialog.Builder(activity)
                    .title(
                        activity.data?.data?.delivery_alert_info?.title!!,
                        activity.resources.getColor(R.color.common_333333), true
                    )
                    .content(
                        activity.data?.data?.delivery_alert_info?.desc!!,
                        activity.resources.getColor(R.color.common_333333)
                    )
                    .leftBtn(
                        activity.data?.data?.delivery_alert_info?.button_text!!, activity.resources.getColor(R.color.main_color),
                        activity.resources.getColor(R
                            .color
                            .white), object : View.OnClickListener {
                            override fun onClick(v: View) {
                                activity.commonDialog.dismiss()
                            }
                        }).build()
            activity.commonDialog.show()
        } else {
            activity.showLoadingDialog()
            // The id stays -1 when no plan is checked; if several are checked, the loop keeps the
            // last one's id.
            var planId = -1
            if (activity.planArriveList != null && (activity.planArriveList?.size!! > 0)) {
                for (i in activity.planArriveList?.indices!!) {
                    if (activity.planArriveList?.get(i)!!.isCheckId) {
                        planId = activity.planArriveList?.get(i)?.id!!
                    }
                }
            }

            val cbDrind = activity.findViewById<CheckBox>(R.id.cb_order_confirm_drind)

            activity.need_packing = if (cbDrind.isChecked) "1" else "0"
            var payType = "1"
            // Gift orders change the pay type from 1 to 5 and take payable_amount from the loaded
            // amount info rather than the activity's existing value.
            if (activity.isGive) {
                payType = "5"
                activity.payable_amount = activity.data?.data?.amount_info?.payable_amount!!
            }

            activity.mViewModel.requestOrderDrinkCreate(activity.isGive,
                activity.skuCreateItems, activity.need_packing, planId, activity.isOfflineStore,
                payType, activity.payable_amount, activity.addressId
            )
        }
    }
}
