/*
 * Shows a row of order action buttons from a list of OrderButton entries, styling each by its
 * button_type and reporting taps through OrderBtnCallBack. The owner calls setData before the
 * RecyclerView first asks for the item count and sets orderBtnCallBack to receive taps. setData
 * does not notify the adapter, so the owner must trigger the refresh.
 */
package com.quanedex.xiaozhuo.ui.order.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.OrderButton

class OrderBtnAdapter(var context: Context) :
    RecyclerView.Adapter<OrderBtnAdapter.MHolder>() {
    /**
     * Assigned only by setData, and reading it earlier throws
     * UninitializedPropertyAccessException, so getItemCount and binding both depend on setData
     * running first.
     */
    private lateinit var mList: List<OrderButton>
    fun setData(orderList: List<OrderButton>) {
        mList = orderList
    }

    var orderBtnCallBack: OrderBtnCallBack? = null

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        if (!TextUtils.isEmpty(mList[position].text)) {
            holder.orderBtn.text = mList[position].text
        }
        // Only three button_type values set a style: delete_order gets grey text on a grey
        // outline, while pay and receive_order get white text on the main-colour background. Any
        // other value sets no colour or background here.
        if (mList[position].button_type == "delete_order") {//删除订单
            holder.orderBtn.setTextColor(context.resources.getColor(R.color.common_666666))
            holder.orderBtn.background =
                context.resources.getDrawable(R.drawable.bg_666_line_radius4)
        } else if (mList[position].button_type == "pay") {//去支付
            holder.orderBtn.setTextColor(context.resources.getColor(R.color.white))
            holder.orderBtn.background =
                context.resources.getDrawable(R.drawable.btn_main_color_r_4)

        } else if (mList[position].button_type == "receive_order") {
            holder.orderBtn.setTextColor(context.resources.getColor(R.color.white))
            holder.orderBtn.background =
                context.resources.getDrawable(R.drawable.btn_main_color_r_4)

        }
        holder.itemView.clickDelay{
            // A null button_type returns from the click lambda without calling the listener;
            // otherwise the listener gets the raw type string, for example "pay".
            orderBtnCallBack?.callBack(mList[position].button_type ?: return@clickDelay)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_order_item_btnview, parent, false)
        )
    }


    override fun getItemCount(): Int {
        return mList.size
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var orderBtn: TextView = itemView.findViewById(R.id.tv_order_item_btn)
    }

    interface OrderBtnCallBack {
        fun callBack(btnType: String)
    }
}
