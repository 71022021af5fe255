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

class CreateOrderObserver<T>(private val orderActivity: OrderConfirmActivity): Observer<ResponseBean<CreateOrderData>> {
    override fun onChanged(bean: ResponseBean<CreateOrderData>?) {
        // The loading dialog is closed first, whatever the outcome, even for a null bean.
        orderActivity.dismissLoadingDialog()
        // On success, the pay result URLs and order id are stored on the activity; the payment
        // dialog opens only when pay_id is non-null.
        if (null != bean && bean.error_code == 0) {
            orderActivity.pay_success_url = bean.data?.pay_success_url!!
            orderActivity.pay_fail_url = bean.data?.pay_fail_url!!
            orderActivity.orderId = bean.data?.order_id.toString()
            //发起支付款的弹窗
            bean.data?.let {
                it.pay_id?.let {
                    OrderPayDialogActivity.open(orderActivity, it)
                }
            }
        } else if (null != bean && bean.error_code == 4111174) {
            val invalid_list = bean.data?.invalid_list as MutableList<Valid>
            val valid_list = bean.data?.valid_list as MutableList<Valid>
            val view: View = LayoutInflater.from(orderActivity).inflate(R.layout.layout_recycle_order_dialog, null)
            val orderGoodList = view.findViewById<RecyclerView>(R.id.recycle_order_goods)
            var peak: Int?
            val layoutParams = orderGoodList.layoutParams as RelativeLayout.LayoutParams
            // The grid has three columns, so more than three invalid items need at least two rows
            // (e.g. 4 items), giving 170dp instead of 80dp.
            if (invalid_list.size > 3) {
                peak = DensityUtil.dip2px(orderActivity, 170)
            } else {
                peak = DensityUtil.dip2px(orderActivity, 80)
            }
            layoutParams.height = peak!!
            orderGoodList.layoutParams = layoutParams
            val orderDlgGoodsAdapter = OrderDlgGoodsAdapter(orderActivity)
            orderDlgGoodsAdapter.setData(invalid_list)
            orderGoodList.layoutManager = GridLayoutManager(orderActivity, 3, GridLayoutManager.VERTICAL, false)
            // The view is freshly inflated each time, so this decoration never stacks on an
            // earlier one.
            orderGoodList.addItemDecoration(GridSpacingItemDecoration(3, DensityUtil.dip2px(orderActivity, 10), false))
            orderGoodList.adapter = orderDlgGoodsAdapter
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
                                // Continuing rebuilds the sku payload from the valid items only
                                // and requests confirmation again, leaving out the invalid ones.
                                orderActivity.skuItems = orderActivity.getBuyInfoJson(valid_list)
                                orderActivity.mViewModel.requestOrderConfirm(orderActivity.skuItems, orderActivity.expressType)
                            })
                    .build()
            orderActivity.commonDialog.show()
        } else if (null != bean && bean.error_code == 4111175) {
            // This dialog has a single button that only closes it and offers no retry.
            orderActivity.commonDialog = CommonDialog.Builder(orderActivity)
                    .title(bean.message.toString(),
                            orderActivity.resources.getColor(R.color.common_333333), true)
                    .leftBtn("知道了", orderActivity.resources.getColor(R.color.main_color),
                            orderActivity.resources.getColor(R.color.white), View.OnClickListener {
                        orderActivity.commonDialog.dismiss()
                    })
                    .build()
            orderActivity.commonDialog.show()
        } else if (!TextUtils.isEmpty(bean?.message.toString())) {
            ToastUtil.show(orderActivity, bean?.message.toString())
        }
    }
}
