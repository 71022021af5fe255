/*
 * Shows ordered goods as thumbnails, each with a quantity badge that appears only when more than
 * one unit was ordered. Images load through ImageUtil from sku_image_info.image_middle. The list
 * comes from setData, which must run before use and does not notify the adapter.
 */
package com.quanedex.xiaozhuo.ui.order.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.OrderGoodsItem

class OrderGoodsImgAdapter(var context: Context) :
    RecyclerView.Adapter<OrderGoodsImgAdapter.MHolder>() {
    private lateinit var mList: List<OrderGoodsItem>
    fun setData(orderList: List<OrderGoodsItem>) {
        mList = orderList
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        ImageUtil.showImageView(
            context,
            holder.orderDlgImg,
            mList[position].sku_image_info?.image_middle
        )
        // shopping_quantity is a string parsed with toInt: "3" shows a badge reading 3, while "1"
        // hides the badge with GONE so it takes no space. A null or non-numeric value throws.
        if (mList[position].shopping_quantity!!.toInt() > 1) {
            holder.orderNum.text = mList[position].shopping_quantity
            holder.orderNum.visibility = View.VISIBLE
        } else {
            holder.orderNum.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(context).inflate(R.layout.order_goodsimg_item, parent, false)
        ).apply {
            // Marks each holder as not recyclable, so RecyclerView discards it after it scrolls
            // away instead of rebinding it to another position.
            setIsRecyclable(false)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var orderDlgImg: ImageView = itemView.findViewById(R.id.img_order_goodsitem)
        var orderNum: TextView = itemView.findViewById(R.id.tv_img_num)
    }
}
