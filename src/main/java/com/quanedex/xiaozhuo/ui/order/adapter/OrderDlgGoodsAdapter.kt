/*
 * Shows one thumbnail per Valid item, loading the image_middle value of its sku_image_info through
 * ImageUtil into the single ImageView of each row. setData must run before the adapter is used
 * because mList is lateinit, and it does not notify the RecyclerView of changes.
 */
package com.quanedex.xiaozhuo.ui.order.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.Valid

class OrderDlgGoodsAdapter(var context: Context) :
    RecyclerView.Adapter<OrderDlgGoodsAdapter.MHolder>() {
    private lateinit var mList: List<Valid>
    fun setData(orderList: List<Valid>) {
        mList = orderList
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // When sku_image_info is null, null is what gets passed on as the image source.
        ImageUtil.showImageView(
            context,
            holder.orderDlgImg,
            mList[position].sku_image_info?.image_middle
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(context).inflate(R.layout.order_dlg_goodsitem, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var orderDlgImg: ImageView = itemView.findViewById(R.id.img_order_dlg_goodsitem)
    }
}
