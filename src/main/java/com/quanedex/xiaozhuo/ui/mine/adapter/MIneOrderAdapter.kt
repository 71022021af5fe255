/*
 * Shows the product images of the first order in the given list as a RecyclerView of image rows,
 * and ignores every other order. setOrder stores the list, getItemCount counts that first order's
 * item_list, and onBindViewHolder loads the image at the same position from it.
 */
package com.quanedex.xiaozhuo.ui.mine.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.OrderListItem

class MIneOrderAdapter(mCtx: Activity) : RecyclerView.Adapter<MIneOrderAdapter.MHolder>() {
    private val context = mCtx
    private lateinit var data: List<OrderListItem>
    fun setOrder(orderData: List<OrderListItem>) {
        data = orderData
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // data[0] is reached only when getItemCount is nonzero, which needs a first order with a
        // non-null item_list. A null sku_image_info passes null on to ImageUtil.
        ImageUtil.showImageView(context, holder.img, data[0].item_list?.get(position)?.sku_image_info?.image_middle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(context).inflate(
                R.layout.layout_mine_order_item_view,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        // Throws if setOrder was not called; an empty list or a null item_list in the first order
        // shows no items.
        return data.firstOrNull()?.item_list?.size ?: 0
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.img_mine_order)
    }
}
