/*
 * Renders a list of Goods as product cards in a RecyclerView. setData stores the list,
 * onCreateViewHolder inflates a card layout, and MHolder.bindView fills in the image, remark, name
 * and formatted price. bindView also wires a tap to the goods detail link and shows a status label
 * for the item's stock or sale time.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.drinklist.Goods

class HotListItemAdapterNew(var mCtx: Context) : RecyclerView.Adapter<HotListItemAdapterNew.MHolder>() {

    /**
     * Stays null until setData runs. getItemCount and onBindViewHolder both use !!, so a non-null
     * list must be set before the RecyclerView asks for items.
     */
    private var list: List<Goods>? = null

    fun setData(data: List<Goods>?) {
        this.list = data
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        holder.bindView(list!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.vo_goods_item_card, parent, false))
    }

    override fun getItemCount(): Int {
        return list!!.size
    }


    inner class MHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        fun bindView(goods: Goods) {
            ImageUtil.showImageView(mCtx, itemView.findViewById<ImageView>(R.id.iv_vo_goods_item_card_main), goods.cover_image.image_middle)
            itemView.findViewById<TextView>(R.id.tv_vo_goods_item_card_new_flag).text = goods.remark
            itemView.findViewById<TextView>(R.id.tv_vo_goods_item_card_name).text = goods.goods_name
            // The amount string resource acts as the format pattern, and goods_price is its single
            // argument.
            itemView.findViewById<TextView>(R.id.tv_vo_goods_item_card_price).text = String.format(mCtx.resources.getString(R.string.amount), goods.goods_price)

            // A tap passes goods_detail_link to SchemeUtil.openWebViewOrScheme, with the listener
            // going through clickDelay.
            itemView.clickDelay {
                SchemeUtil.openWebViewOrScheme(mCtx, goods.goods_detail_link, null)
            }
            // With in_sale_time 1, a stock that converts to a positive number such as 3 hides the
            // label, while 0 shows the sold-out text. Any other value shows the out-of-sale-time
            // text whatever the stock is. Every branch sets visibility explicitly because recycled
            // holders keep their previous state.
            if (goods.in_sale_time == 1) {
                if (goods.goods_repertory.toInt() > 0) {
                    itemView.findViewById<TextView>(R.id.tv_vo_goods_item_card_remark).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_vo_goods_item_card_remark).text = "暂时售罄"
                    itemView.findViewById<TextView>(R.id.tv_vo_goods_item_card_remark).visibility = View.VISIBLE
                }
            } else {
                itemView.findViewById<TextView>(R.id.tv_vo_goods_item_card_remark).text = "非售卖时间段"
                itemView.findViewById<TextView>(R.id.tv_vo_goods_item_card_remark).visibility = View.VISIBLE
            }
        }
    }
}
