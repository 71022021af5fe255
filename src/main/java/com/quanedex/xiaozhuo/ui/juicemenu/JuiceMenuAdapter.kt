/*
 * Shows drink items as RecyclerView rows with image, name, description, price and sale-time text.
 * Each row has an add button that reports taps to an optional listener. setData must run before
 * the RecyclerView first asks for the item count. Each bind sets the visibility of the not-on-sale
 * label and the sold-out label from in_sale_time and goods_repertory, and sets the bottom margin
 * that separates the last row from the others.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import kotlinx.android.synthetic.main.juice_menu_list_item.view.*

class JuiceMenuAdapter(private val context: Context) : RecyclerView.Adapter<JuiceMenuAdapter.JuiceMenuViewHolder>() {
    // When null, taps on the add button do nothing.
    private var addClickListener: JuiceMenuAdapter.OnAddClickListener<JuiceItem>? = null
    // lateinit, so getItemCount throws if setData has not been called first.
    private lateinit var juices: List<JuiceItem>

    fun setAddClick(addClickListener: JuiceMenuAdapter.OnAddClickListener<JuiceItem>) {
        this.addClickListener = addClickListener
    }

    // Only swaps the list reference; no notify call is made here.
    fun setData(juices: List<JuiceItem>) {
        this.juices = juices
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JuiceMenuAdapter.JuiceMenuViewHolder = JuiceMenuViewHolder(LayoutInflater.from(context).inflate(R.layout.juice_menu_list_item, parent, false))

    override fun getItemCount(): Int = juices.size

    override fun onBindViewHolder(holder: JuiceMenuAdapter.JuiceMenuViewHolder, position: Int) {
        holder.onBind(position, juices[position])
    }

    interface OnAddClickListener<T> {
        fun onAddClick(t: T, view: View)
    }

    inner class JuiceMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(position: Int, juice: JuiceItem) {
            ImageUtil.showImageView(context, itemView.iv_main_juice_menu_item, juice.main_image.image_middle)
            // An empty remark falls back to the generic not-on-sale string.
            if (juice.goods_remark.length > 0) {
                itemView.tv_not_sale_time_juice_menu_item.text = juice.goods_remark
            } else {
                itemView.tv_not_sale_time_juice_menu_item.text = context.getString(R.string.not_sale_time)
            }
            // in_sale_time 1 hides the remark and shows sold-out only when stock is 0 or less; any
            // other value shows the remark and hides sold-out, so at most one label is visible.
            if (juice.in_sale_time == 1) {
                itemView.tv_not_sale_time_juice_menu_item.visibility = View.GONE
                // goods_repertory is text; Integer.parseInt throws NumberFormatException for
                // non-numeric values.
                if (Integer.parseInt(juice.goods_repertory) > 0) {
                    itemView.tv_sellout_item.visibility = View.GONE
                } else {
                    itemView.tv_sellout_item.visibility = View.VISIBLE
                }
            } else {
                itemView.tv_not_sale_time_juice_menu_item.visibility = View.VISIBLE
                itemView.tv_sellout_item.visibility = View.GONE
            }

            // Needs both conditions, e.g. in_sale_time 1 with repertory "3" enables the button,
            // "0" disables it.
            itemView.iv_add_juice_menu_item.isEnabled = juice.in_sale_time == 1 && Integer.parseInt(juice.goods_repertory) > 0
            itemView.iv_add_juice_menu_item.clickDelay {
                addClickListener?.onAddClick(juice, this)
            }
            itemView.tv_name_juice_menu_item.text = juice.goods_name
            // Newlines become spaces so the description reads as one line.
            itemView.tv_des_juice_menu_item.text = juice.goods_desc.replace("\n", " ")
            itemView.tv_price_juice_menu_item.text = String.format(context.resources.getString(R.string.amount), juice.goods_price)
            itemView.tv_time_juice_menu_item.text = juice.sale_time_desc
            // The cast assumes the parent supplies MarginLayoutParams.
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            // The last row gets 75 passed to dip2px375 and every other row gets 0; the reset to 0
            // matters because holders are reused.
            layoutParams.bottomMargin = DensityUtil.dip2px375(context,if (position == juices.size - 1) 75 else 0)
        }
    }

}
