/*
 * Binds a list of order summaries into RecyclerView rows, each with a goods area, status, date,
 * quantity, payable amount and a nested horizontal row of order buttons. The list handed to
 * setData is read by getItemCount and onBindViewHolder, so it must be set before the RecyclerView
 * lays out. Orders with several items show a strip of thumbnails; orders with one item show its
 * image, name, SKU text and quantity instead. Button taps and row taps go to orderCallBack along
 * with the row position, and row taps also open the order detail screen.
 */
package com.quanedex.xiaozhuo.ui.order.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.OrderButton
import com.quanedex.xiaozhuo.ui.order.bean.OrderListItem
import com.quanedex.xiaozhuo.ui.order.orderdetail.OrderDetailActivity

class OrderAdapter(var context: Context) : RecyclerView.Adapter<OrderAdapter.MHolder>() {

    /**
     * btnType is the type passed up from a nested button, or an empty string when the row body was
     * tapped; position is the adapter position captured when the row was bound.
     */
    interface OrderCallBack {
        fun callBack(btnType: String, position: Int)
    }

    /**
     * Set only by setData; calling getItemCount before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mList: List<OrderListItem>
    var orderCallBack: OrderCallBack? = null
    /**
     * Only swaps the list reference and does not notify, so visible rows change only after the
     * caller notifies the adapter.
     */
    fun setData(orderList: List<OrderListItem>) {
        mList = orderList
    }
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // More than one item, e.g. 3, builds a strip of 3 thumbnails; otherwise the single-item
        // block is shown from index 0.
        if (mList[position].item_list!!.size > 1) {
            // Clears thumbnails from an earlier bind of this holder so they are not appended a
            // second time.
            holder.llOrderGoods.removeAllViews()
            for (i in mList[position].item_list!!.indices) {
                val inflate =
                    LayoutInflater.from(context)
                        .inflate(R.layout.order_goodsimg_item, null, false)
                val imgOrderGoodsItem =
                    inflate.findViewById<ImageView>(R.id.img_order_goodsitem)
                val tvOrderNum = inflate.findViewById<TextView>(R.id.tv_img_num)
                val viewLine = inflate.findViewById<View>(R.id.view_order_line)
                ImageUtil.showImageView(
                    context,
                    imgOrderGoodsItem,
                    mList[position].item_list!![i].sku_image_info?.image_middle
                )
                // The quantity is a numeric string; the badge appears only above 1, so "3" shows
                // "3" and "1" leaves the badge as the layout inflates it. A non-numeric string
                // makes Integer.valueOf throw NumberFormatException.
                if (Integer.valueOf(mList[position].item_list!![i].shopping_quantity!!) > 1) {
                    tvOrderNum.text = mList[position].item_list!![i].shopping_quantity
                    tvOrderNum.visibility = View.VISIBLE
                }
                // The divider is hidden only after the last thumbnail: with 3 items, i = 0 and 1
                // show it and i = 2 hides it.
                if (i == mList[position].item_list!!.size - 1) {
                    viewLine.visibility = View.GONE
                } else {
                    viewLine.visibility = View.VISIBLE
                }
                holder.llOrderGoods.addView(inflate)
            }
            holder.rlOrderItem.visibility = View.GONE
            holder.llOrderGoods.visibility = View.VISIBLE
        } else {
            holder.llOrderGoods.visibility = View.GONE
            holder.rlOrderItem.visibility = View.VISIBLE
            val skuList = mList[position].item_list!![0].sku_props_list
            // sku列表
            if (skuList != null) {
                // Each SKU property is followed by three spaces, so ["Red", "XL"] becomes "Red
                // XL   ".
                var str = ""
                for (sku in skuList) {
                    str += "$sku   "
                }
                holder.orderSku.text = str
            }
            if (!TextUtils.isEmpty(mList[position].item_list!![0].goods_name)) {
                holder.orderName.text = mList[position].item_list!![0].goods_name
            }
            if (!TextUtils.isEmpty(mList[position].item_list!![0].sku_image_info?.image_middle)) {
                ImageUtil.showImageView(
                    context, holder.imgOrder,
                    mList[position].item_list!![0].sku_image_info?.image_middle
                )
            }
            if (Integer.valueOf(mList[position].item_list!![0].shopping_quantity!!) > 1) {
                holder.goodsNum.text = mList[position].item_list!![0].shopping_quantity
                holder.goodsNum.visibility = View.VISIBLE
            } else {
                holder.goodsNum.visibility = View.GONE
            }
        }

        if (!TextUtils.isEmpty(mList[position].order_status_text)) {
            // A color code of 1 gives grey text; null or any other value gives red.
            if (mList[position].order_status_text_color != null && mList[position].order_status_text_color == 1) {
                holder.orderStatus.setTextColor(context.resources.getColor(R.color.common_666666));
            } else {
                holder.orderStatus.setTextColor(context.resources.getColor(R.color.common_red));
            }
            holder.orderStatus.text = mList[position].order_status_text
        }

        if (!TextUtils.isEmpty(mList[position].order_date)) {
            holder.orderTime.text = mList[position].order_date
        }
        if (!TextUtils.isEmpty(mList[position].total_quantity_text)) {
            holder.orderNum.text = mList[position].total_quantity_text
        }
        if (!TextUtils.isEmpty(mList[position].payable_amount)) {
            // The raw amount string is placed into the R.string.amount format string.
            holder.orderPrice.text = String.format(
                context.getString(R.string.amount),
                mList[position].payable_amount
            )
        }

        val orderButtons = mList[position].order_button_list
        // Each bind creates a new OrderBtnAdapter and a horizontal LinearLayoutManager for this
        // row's buttons.
        if (orderButtons!!.size > 0) {
            if (orderButtons != null) {
                holder.recycleOrderBtn.visibility = View.VISIBLE
                val orderBtnAdapter = OrderBtnAdapter(context)
                orderBtnAdapter.setData(orderButtons as MutableList<OrderButton>)
                val linearLayoutManager = LinearLayoutManager(context)
                linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                holder.recycleOrderBtn.layoutManager = linearLayoutManager
                holder.recycleOrderBtn.adapter = orderBtnAdapter
                orderBtnAdapter.orderBtnCallBack = object : OrderBtnAdapter.OrderBtnCallBack{
                    override fun callBack(btnType: String) {
                        // Adds this row's bind-time position to the button type, so the listener
                        // can tell which order the button belongs to.
                        orderCallBack?.callBack(btnType, position)
                    }
                }
            } else {
                holder.recycleOrderBtn.visibility = View.GONE
            }
        } else {
            holder.recycleOrderBtn.visibility = View.GONE
        }
        // The spacer above the first row is 15dp and above every other row 10dp. The cast expects
        // the spacer to sit directly inside a LinearLayout.
        val lp = holder.viewOrderLine.layoutParams as LinearLayout.LayoutParams
        if (position == 0) {
            lp.height = DensityUtil.dip2px(context, 15)
        } else {
            lp.height = DensityUtil.dip2px(context, 10)
        }
        holder.viewOrderLine.layoutParams = lp
        // The callback runs first with an empty type. Then an order_from_type of 0 opens the
        // detail screen through openForHigo with both order_id and pay_id; any other value opens
        // it with order_id alone.
        holder.rlOrderItem.clickDelay {
            orderCallBack?.callBack("", position)
            if (mList[position].order_from_type == 0) {
                OrderDetailActivity.openForHigo(context, mList[position].order_id.toString(),mList[position].pay_id.toString())
            } else {
                OrderDetailActivity.open(context, mList[position].order_id.toString())
            }
        }
        // The thumbnail strip behaves the same as the single-item block, so a tap on either layout
        // of the row opens the detail screen.
        holder.llOrderGoods.clickDelay {
            orderCallBack?.callBack("", position)
            if (mList[position].order_from_type == 0) {
                OrderDetailActivity.openForHigo(context, mList[position].order_id.toString(),mList[position].pay_id.toString())
            } else {
                OrderDetailActivity.open(context, mList[position].order_id.toString())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        var mHolder = MHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_order_item_view, parent, false)
        )
        // Marks the holder as not recyclable, so the RecyclerView does not return it to the shared
        // pool for reuse by other rows.
        mHolder.setIsRecyclable(false)
        return mHolder
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Finds each child view once when the holder is built and keeps the reference for every bind.
     * goodsNum is found in the row layout itself, not in the inflated thumbnail views.
     */
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var orderTime: TextView
        var orderStatus: TextView
        var orderNum: TextView
        var orderPrice: TextView
        var orderName: TextView
        var orderSku: TextView
        var goodsNum: TextView
        var imgOrder: ImageView
        var rlOrderItem: RelativeLayout
        var recycleOrderBtn: RecyclerView
        var llOrderGoods: LinearLayout
        var viewOrderLine: View

        init {
            orderTime = itemView.findViewById(R.id.tv_order_item_time)
            orderStatus = itemView.findViewById(R.id.tv_order_item_status)
            orderNum = itemView.findViewById(R.id.tv_order_item_num)
            orderPrice = itemView.findViewById(R.id.tv_order_item_price)
            orderName = itemView.findViewById(R.id.tv_order_item_name)
            orderSku = itemView.findViewById(R.id.tv_order_item_sku)
            goodsNum = itemView.findViewById(R.id.tv_img_num)
            imgOrder = itemView.findViewById(R.id.img_order_item)
            rlOrderItem = itemView.findViewById(R.id.rl_order_item)
            recycleOrderBtn = itemView.findViewById(R.id.recycle_order_btn)
            llOrderGoods = itemView.findViewById(R.id.ll_order_goodsimg)
            viewOrderLine = itemView.findViewById(R.id.view_order_item_line)
        }
    }
}
