/*
 * Shows the goods of one order as rows in a RecyclerView, each inflated from the order detail
 * goods layout. onBindViewHolder hands each OrderGoodsItem and its position to the holder, which
 * fills the title, price, quantity, SKU text and image and wires the row click. The click listener
 * sits in one adapter field that is read when a click happens, so setOnClickListener works whether
 * it is called before or after binding.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.OrderGoodsItem
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerOnlyItem

class ChatOrderItemAdapter(
    val context: Context,
    val list: List<OrderGoodsItem>
) : RecyclerView.Adapter<ChatOrderItemAdapter.ChatOrderItemViewHolder>() {
    /**
     * Shared by every row; while it is null, clicks reach no listener.
     */
    private var onItemClickListenerOnlyItem: OnItemClickListenerOnlyItem<OrderGoodsItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatOrderItemViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.order_detail_goods_item, parent, false)
        return ChatOrderItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ChatOrderItemViewHolder, position: Int) {
        holder.onBind(list[position], position)
    }

    inner class ChatOrderItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(item: OrderGoodsItem, position: Int) {
            val div: View = itemView.findViewById(R.id.goods_item_div)
            // Only the first row shows the divider; the explicit GONE matters because a recycled
            // view keeps the visibility from its previous bind.
            if (position == 0) {
                div.visibility = View.VISIBLE
            } else {
                div.visibility = View.GONE
            }

            val ivOrderPic: ImageView = itemView.findViewById(R.id.iv_order_detail_order_item_order_pic)
            val tvOrderTitle: TextView = itemView.findViewById(R.id.tv_order_detail_order_item_order_title)
            val tvOrderCount: TextView = itemView.findViewById(R.id.tv_order_detail_order_item_order_count)
            val tvOrderAmount: TextView = itemView.findViewById(R.id.tv_order_detail_order_item_order_amount)
            val tvOrderSKU: TextView = itemView.findViewById(R.id.tv_order_detail_order_item_order_sku)

            tvOrderTitle.text = item.goods_name
            val sku = StringBuilder()

            // Joins SKU props with three spaces and none after the last, e.g. ["red", "XL"] gives
            // "red   XL"; a null sku_props_list throws NullPointerException through the !!
            // operator.
            for (i in item.sku_props_list!!.indices){
                sku.append(item.sku_props_list?.get(i))
                if (i!=item.sku_props_list!!.size-1){
                    sku.append("   ")
                }
            }

            // The amount string resource acts as the format pattern and receives sku_final_price
            // as its argument.
            tvOrderAmount.text = String.format(context.getString(R.string.amount),item.sku_final_price);
            tvOrderCount.text = item.shopping_quantity.toString()
            tvOrderSKU.text = sku.toString()

            // The image loads only when image info exists and has an image_id; otherwise
            // ivOrderPic is not touched in this bind.
            item.sku_image_info?.let {
                if (it.image_id != null) {
                    ImageUtil.showImageView(context, ivOrderPic, item.sku_image_info?.image_middle)
                }
            }

            // The listener gets the bound item; the click goes through clickDelay rather than a
            // plain click listener.
            itemView.clickDelay {
                onItemClickListenerOnlyItem?.onItemClick(item,this)
            }

        }
    }

    fun setOnClickListener(listener: OnItemClickListenerOnlyItem<OrderGoodsItem>?) {
        onItemClickListenerOnlyItem = listener
    }
}
