/*
 * Binds a list of Goods into rows of layout_drink_goods_item for a RecyclerView. The caller
 * supplies rows with setData and may register a listener for the add icon with setAddClick.
 * onBindViewHolder fills the text, price and image, then uses goods_remark, in_sale_time and
 * goods_repertory to pick a status mark and an add icon. It also wires the add icon to the
 * listener and the whole row to goods_detail_link.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.drinklist.Goods

class HotListItemAdapter(var mCtx: Context) :
    RecyclerView.Adapter<HotListItemAdapter.MHolder>() {
    /**
     * Generic callback; this adapter uses it with Int, passing the bound row position and the
     * clicked view.
     */
    interface OnAddClickListener<T> {
        fun onAddClick(t: T, view: View)
    }

    /**
     * Null until setData is called; every read uses ?. so getItemCount reports 0 while it is
     * unset.
     */
    private var list: List<Goods>? = null
    private var addClickListener: OnAddClickListener<Int>? = null
    fun setAddClick(addClickListener: OnAddClickListener<Int>) {
        this.addClickListener = addClickListener
    }

    /**
     * Only swaps the reference and sends no change notification, so the caller must notify the
     * adapter for rows to redraw.
     */
    fun setData(data: List<Goods>?) {
        list = data
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView
        var content: TextView
        var price: TextView
        var img: ImageView
        var vip: TextView
        var mark: TextView
        var imgadd: ImageView
        var rlItem: RelativeLayout
        /**
         * Read from the freshly inflated layout before any bind changes it, so row 0 can get its
         * original margin back after the holder was used for a 20dp row.
         */
        var baseTopMargin: Int

        init {
            rlItem = itemView.findViewById(R.id.rl_drink_goods_item)
            baseTopMargin = (rlItem.getLayoutParams() as ViewGroup.MarginLayoutParams).topMargin
            img = itemView.findViewById(R.id.img_drink_item_goods)
            name = itemView.findViewById(R.id.tv_drink_item_goodsname)
            content = itemView.findViewById(R.id.tv_drink_item_goodscontent)
            price = itemView.findViewById(R.id.tv_drink_item_goodsprice)
            vip = itemView.findViewById(R.id.tv_drink_item_goodsvip)
            mark = itemView.findViewById(R.id.tv_drink_mark_item)
            imgadd = itemView.findViewById(R.id.iv_add_drink_juice_menu_item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(mCtx)
                .inflate(R.layout.layout_drink_goods_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // Both branches set the margin because holders are recycled: row 0 keeps the layout's own
        // top margin and every other row gets 20dp converted to pixels.
        val layoutParams = holder.rlItem.getLayoutParams() as ViewGroup.MarginLayoutParams
        if (position != 0) {
            layoutParams.topMargin = DensityUtil.dip2px(mCtx, 20)
        } else {
            layoutParams.topMargin = holder.baseTopMargin
        }
        holder.name.text = list?.get(position)?.goods_name
        // The subtitle falls back from goods_name_en to goods_desc to an empty string, and it is
        // set each time so a recycled row never shows stale text.
        if (!TextUtils.isEmpty(list?.get(position)?.goods_name_en)) {
            holder.content.text = list?.get(position)?.goods_name_en
        } else {
            if (!TextUtils.isEmpty(list?.get(position)?.goods_desc)) {
                holder.content.text = list?.get(position)?.goods_desc
            } else {
                holder.content.text = ""
            }
        }

        holder.price.text = String.format(
            mCtx.resources.getString(R.string.amount),
            list?.get(position)?.goods_price
        )
        ImageUtil.showImageView(mCtx, holder.img, list?.get(position)?.main_image?.image_middle)

        // The mark is chosen in priority order, and goods_remark is expected to be non-null. First
        // is the remark literal. Next, in_sale_time 1 with stock above 0 hides the mark, while
        // stock of 0 or less shows the second literal. Anything else shows the third literal.
        if (list?.get(position)?.goods_remark!! == "即将上新") {
            holder.mark.text = "即将上新"
            holder.mark.visibility = View.VISIBLE
        } else if (list?.get(position)?.in_sale_time == 1) {
            if (list?.get(position)?.goods_repertory?.toInt()!! > 0) {
                holder.mark.visibility = View.GONE
            } else {
                holder.mark.text = "暂时售罄"
                holder.mark.visibility = View.VISIBLE
            }
        } else {
            holder.mark.text = "非售卖时间段"
            holder.mark.visibility = View.VISIBLE
        }

        // 可售时间内&&库存 >0 可购买
        if (list?.get(position)?.in_sale_time == 1) {
            // icon_buy is shown under exactly the conditions that hide the mark; every other case
            // shows icon_cannot_buy.
            if (list?.get(position)?.goods_repertory?.toInt()!! > 0 && list?.get(position)?.goods_remark!! != "即将上新") {
                holder.imgadd.setImageDrawable(mCtx.resources.getDrawable(R.drawable.icon_buy))
            } else {
                holder.imgadd.setImageDrawable(mCtx.resources.getDrawable(R.drawable.icon_cannot_buy))
            }
        } else {
            holder.imgadd.setImageDrawable(mCtx.resources.getDrawable(R.drawable.icon_cannot_buy))
        }

        // The lambda keeps the position it was bound with, and taps do nothing until a listener is
        // set.
        holder.imgadd.clickDelay {
            if (addClickListener != null) {
                addClickListener!!.onAddClick(position, this)
            }
        }
        // A row tap passes goods_detail_link to SchemeUtil with null as the third argument.
        holder.itemView.clickDelay {
            val link = list?.get(position)?.goods_detail_link!!
            SchemeUtil.openWebViewOrScheme(mCtx, link, null)
        }
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }
}
