/*
 * Handles the response to an order-creation request for one of two confirm screens, and nothing
 * else. The private constructor stores exactly one non-null activity, and the public constructors
 * decide which. onChanged sends drink-screen responses to onDrinkChanged and handles the order
 * screen itself. Both paths first dismiss the loading dialog and then branch on error_code. On
 * success they store the payment URLs and order id on the activity and open the pay dialog. One
 * code shows a dialog listing invalid goods that can resubmit only the valid ones. Another shows a
 * notice, and anything else with a message becomes a toast.
 */
package com.quanedex.xiaozhuo.ui.order

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.adapter.OrderDlgGoodsAdapter
import com.quanedex.xiaozhuo.ui.order.bean.CreateOrderData
import com.quanedex.xiaozhuo.ui.order.bean.Valid
import com.quanedex.xiaozhuo.ui.order.pay.OrderPayDialogActivity
import com.quanedex.xiaozhuo.utils.GridSpacingItemDecoration

class CreateOrderObserver private constructor(private val orderActivity: OrderConfirmActivity?, private val drinkActivity: OrderConfirmDrinkActivity?): Observer<ResponseBean<CreateOrderData>?> {
    /**
     * Leaving drinkActivity null makes onChanged take the order-screen path.
     */
    constructor(orderActivity: OrderConfirmActivity) : this(orderActivity, null)

    //监听
    constructor(activity: OrderConfirmDrinkActivity) : this(null, activity)

    /**
     * A null bean matches no error_code branch, and its null message counts as empty, so only the
     * loading dialog is dismissed.
     */
    override fun onChanged(bean: ResponseBean<CreateOrderData>?) {
        if (drinkActivity != null) {
            onDrinkChanged(drinkActivity, bean)
            return
        }
        // The !! depends on the constructor rule that whenever drinkActivity is null,
        // orderActivity was supplied.
        val orderActivity = orderActivity!!
        orderActivity.dismissLoadingDialog()
        if (null != bean && bean.error_code == 0) {
            // Because of !!, a success response here must carry both URLs, or this throws before
            // the pay dialog opens; the drink path stores toString() instead.
            orderActivity.pay_success_url = bean.data?.pay_success_url!!
            orderActivity.pay_fail_url = bean.data?.pay_fail_url!!
            // toString() on a null order_id stores the text "null" rather than failing.
            orderActivity.orderId = bean.data?.order_id.toString()
            //发起支付款的弹窗
            bean.data?.let {
                // The URLs and order id are stored even when pay_id is null; only opening the pay
                // dialog depends on pay_id.
                it.pay_id?.let {
                    OrderPayDialogActivity.open(orderActivity, it)
                }
            }
        } else if (null != bean && bean.error_code == 4111174) {
            // Both lists must be present in this response, because casting a null value to
            // MutableList throws.
            val invalid_list = bean.data?.invalid_list as MutableList<Valid>
            val valid_list = bean.data?.valid_list as MutableList<Valid>
            val view: View = LayoutInflater.from(orderActivity).inflate(R.layout.layout_recycle_order_dialog, null)
            val orderGoodList = view.findViewById<RecyclerView>(R.id.recycle_order_goods)
            var peak: Int?
            val layoutParams = orderGoodList.layoutParams as RelativeLayout.LayoutParams
            // The grid has 3 columns, so 4 or more invalid items need a second row: for example, 5
            // items give 170dp, while 3 items fit one row at 80dp.
            if (invalid_list.size > 3) {
                peak = DensityUtil.dip2px(orderActivity, 170)
            } else {
                peak = DensityUtil.dip2px(orderActivity, 80)
            }
            // peak is assigned on both branches above, so the !! only unwraps it.
            layoutParams.height = peak!!
            orderGoodList.layoutParams = layoutParams
            val orderDlgGoodsAdapter = OrderDlgGoodsAdapter(orderActivity)
            orderDlgGoodsAdapter.setData(invalid_list)
            // Three columns, which matches the more-than-3 threshold used for the height above.
            orderGoodList.layoutManager = GridLayoutManager(orderActivity, 3, GridLayoutManager.VERTICAL, false)
            // Adds 10dp spacing between cells; the decoration is added to a freshly inflated view,
            // so it is not stacked twice.
            orderGoodList.addItemDecoration(GridSpacingItemDecoration(3, DensityUtil.dip2px(orderActivity, 10), false))
            orderGoodList.adapter = orderDlgGoodsAdapter
            // The dialog is stored on the activity so the button listeners can dismiss it through
            // activity.commonDialog.
            orderActivity.commonDialog = CommonDialog.Builder(orderActivity)
                    .title(bean.message.toString(),
                            orderActivity.resources.getColor(R.color.common_333333), true)
                    .contentView(view)
                    .leftBtn("我再想想", orderActivity.resources.getColor(R.color.common_666666),
                            orderActivity.resources.getColor(R.color.white), View.OnClickListener {
                        orderActivity.commonDialog.dismiss()
                    })
                    .rightBtn("继续购买",
                            orderActivity.resources.getColor(R.color.main_color),
                            orderActivity.resources.getColor(R.color.white),
                            View.OnClickListener {
                                orderActivity.commonDialog.dismiss()
                                // Rebuilds the buy info from valid_list only, leaving out the
                                // invalid goods, and resubmits with the screen's current express
                                // type.
                                orderActivity.skuItems = orderActivity.getBuyInfoJson(valid_list)
                                orderActivity.mViewModel.requestOrderConfirm(orderActivity.skuItems, orderActivity.expressType)
                            })
                    .build()
            orderActivity.commonDialog.show()
        } else if (null != bean && bean.error_code == 4111175) {
            // This code gets a dialog with only the server message and one dismiss button, and no
            // goods list.
            orderActivity.commonDialog = CommonDialog.Builder(orderActivity)
                    .title(bean.message.toString(),
                            orderActivity.resources.getColor(R.color.common_333333), true)
                    .leftBtn("知道了", orderActivity.resources.getColor(R.color.main_color),
                            orderActivity.resources.getColor(R.color.white), View.OnClickListener {
                        orderActivity.commonDialog.dismiss()
                    })
                    .build()
            orderActivity.commonDialog.show()
        } else if (!TextUtils.isEmpty(bean?.message?.toString())) {
            ToastUtil.show(orderActivity, bean?.message.toString())
        }
    }

    /**
     * Mirrors the order-screen branches on the drink screen, but stores URLs with toString() and
     * resubmits through requestOrderDrinkConfirm.
     */
    private fun onDrinkChanged(activity: OrderConfirmDrinkActivity, bean: ResponseBean<CreateOrderData>?) {
        activity.dismissLoadingDialog()

        if (bean != null && bean.error_code == 0) {
            //下单成功
            activity.orderId = bean.data?.order_id.toString()
            // toString() turns missing URLs into "null" text instead of throwing.
            activity.pay_fail_url = bean.data?.pay_fail_url.toString()
            activity.pay_success_url = bean.data?.pay_success_url.toString()
            val payId = bean.data?.pay_id
            if (payId != null) OrderPayDialogActivity.open(activity, payId)

        } else if (bean != null && bean.error_code == 4111174) {
            // As on the order path, both lists must be non-null or these casts throw.
            val invalidList = bean.data?.invalid_list as MutableList<Valid>
            val validList = bean.data?.valid_list as MutableList<Valid>
            val contentView = LayoutInflater.from(activity).inflate(R.layout.layout_recycle_order_dialog, null)
            val invalidRecycle = contentView.findViewById<RecyclerView>(R.id.recycle_order_goods)
            val layoutParams = invalidRecycle.layoutParams as RelativeLayout.LayoutParams
            if (invalidList.size > 3) {//显示多行
                layoutParams.height = DensityUtil.dip2px(activity, 170)
            } else {
                layoutParams.height = DensityUtil.dip2px(activity, 80)
            }
            invalidRecycle.layoutParams = layoutParams
            val adapter = OrderDlgGoodsAdapter(activity)
            adapter.setData(invalidList)
            invalidRecycle.layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
            invalidRecycle.addItemDecoration(GridSpacingItemDecoration(3, DensityUtil.dip2px(activity, 10), false))
            invalidRecycle.adapter = adapter


            // The listeners read activity.commonDialog when clicked, so they close this dialog.
            activity.commonDialog = CommonDialog.Builder(activity)
                .title(bean.message.toString(), activity.resources.getColor(R.color.common_333333), true)
                .contentView(contentView)
                .leftBtn(
                    "我再想想", activity.resources.getColor(R.color.common_666666),
                    activity.resources.getColor(R.color.white), object : View.OnClickListener {
                        override fun onClick(v: View) {
                            activity.commonDialog.dismiss()
                        }
                    })
                .rightBtn(
                    "继续购买", activity.resources.getColor(R.color.main_color),
                    activity.resources.getColor(R.color.white), object : View.OnClickListener {
                        override fun onClick(v: View) {
                            activity.commonDialog.dismiss()
                            activity.skuItems = activity.getBuyInfoJson(validList)

                            // Besides the valid goods, the resubmission carries the screen's
                            // address id, express type and packing flag.
                            activity.mViewModel.requestOrderDrinkConfirm(activity.skuItems,activity. addressId, activity.express_type, activity.need_packing)
                        }
                    }).build()
            activity.commonDialog.show()
        } else if (bean != null && bean.error_code == 4111175) {
            // The dialog has a single button that only dismisses it, so nothing is resubmitted.
            activity.commonDialog = CommonDialog.Builder(activity)
                .title(bean.message.toString(), activity.resources.getColor(R.color.common_333333), true)
                .leftBtn(
                    "知道了", activity.resources.getColor(R.color.main_color),
                    activity.resources.getColor(R.color.white), object : View.OnClickListener {
                        override fun onClick(v: View) {
                            activity.commonDialog.dismiss()
                        }
                    }).build()
            activity.commonDialog.show()
        } else if (!TextUtils.isEmpty(bean?.message?.toString())) {
            // Any other response that carries a message falls back to a toast with it.
            ToastUtil.show(activity, bean?.message.toString())
        }
    }


}
