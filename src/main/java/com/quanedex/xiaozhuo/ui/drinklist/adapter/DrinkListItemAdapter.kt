/*
 * Binds a list of Goods into drink menu rows. setData stores the list, and getItemCount and
 * onBindViewHolder read it, with each bind filling one MHolder's views from one Goods. The mark
 * label and the add icon both depend on goods_remark, in_sale_time and goods_repertory, so their
 * two branch blocks must stay in step. Taps on the add icon go to the listener from setAddClick
 * with the row position, while taps elsewhere on the row open the goods detail link through
 * SchemeUtil.
 */
package com.quanedex.xiaozhuo.ui.drinklist.adapter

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

/**
 * mCtx supplies resources, layout inflation, dp conversion and image loading for every row.
 */
class DrinkListItemAdapter(var mCtx: Context) : RecyclerView.Adapter<DrinkListItemAdapter.MHolder>() {

    /**
     * Stays null until setData is called, and getItemCount and onBindViewHolder both read it.
     */
    private var list: List<Goods>? = null
    /**
     * Stays null until setAddClick is called, and while it is null taps on the add icon do
     * nothing.
     */
    private var addClickListener: OnAddClickListener<Int>? = null

    /**
     * add按钮的点击监听事件
     */
    fun setAddClick(addClickListener: OnAddClickListener<Int>) {
        this.addClickListener = addClickListener
    }

    /**
     * 设置数据源
     */
    fun setData(data: List<Goods>?) {
        // Only the reference is replaced and no notify call is made here, so the caller must
        // notify the adapter before the rows redraw.
        list = data
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // The first row gets no top margin and each later row gets 20 dp, so spacing appears only
        // between rows. Both branches set the margin because holders are recycled across
        // positions.
        if (position != 0) {
            val layoutParams = holder.rlItem.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DensityUtil.dip2px(mCtx, 20)
        } else {
            (holder.rlItem.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }
        val goods = list?.get(position)
        holder.name.text = goods?.goods_name
        // The subtitle prefers the English name, then the description, and otherwise clears the
        // text so a recycled holder shows nothing stale.
        if (!TextUtils.isEmpty(goods?.goods_name_en)) {
            holder.content.text = goods?.goods_name_en
        } else if (!TextUtils.isEmpty(goods?.goods_desc)) {
            holder.content.text = goods?.goods_desc
        } else {
            holder.content.text = ""
        }
        // The delivery label is visible only when delivery equals 1, and then shows delivery_text
        // or an empty string.
        if (goods?.delivery == 1) {
            if (!TextUtils.isEmpty(goods.delivery_text)) {
                holder.delivery.text = goods.delivery_text
            } else {
                holder.delivery.text = ""
            }
            holder.delivery.visibility = View.VISIBLE
        } else {
            holder.delivery.visibility = View.GONE
        }

        // R.string.amount is used as a format pattern with goods_price as its single argument.
        val string = mCtx.resources.getString(R.string.amount)
        val s = String.format(string, goods?.goods_price)
        holder.price.text = s
        // 图片显示
        ImageUtil.showImageView(mCtx, holder.img, goods?.main_image?.image_middle)

        val goodsRemark = goods?.goods_remark!!

        // The remark literal takes precedence. Otherwise, an item in sale time with stock above
        // zero hides the mark, one in sale time with stock of zero or less shows the sold-out
        // text, and one outside sale time shows the out-of-hours text. For example, in_sale_time 1
        // with goods_repertory 0 shows the sold-out mark.
        if (goodsRemark == "即将上新") {
            holder.mark.text = "即将上新"
            holder.mark.visibility = View.VISIBLE
        } else {
            if (goods.in_sale_time == 1) {
                if (goods.goods_repertory!!.toInt() > 0) {
                    holder.mark.visibility = View.GONE
                } else {
                    holder.mark.text = "暂时售罄"
                    holder.mark.visibility = View.VISIBLE
                }
            } else {
                holder.mark.text = "非售卖时间段"
                holder.mark.visibility = View.VISIBLE
            }
        }


        // The buy icon appears only when in_sale_time is 1, stock is above zero and the remark
        // differs from the literal, and every other case shows the cannot-buy icon. The icon
        // choice does not decide whether a tap reaches the listener.
        if (goods.in_sale_time == 1) {
            if (goods.goods_repertory!!.toInt() > 0) {
                if (goodsRemark != "即将上新") {
                    holder.imgadd.setImageDrawable(mCtx.resources.getDrawable(R.drawable.icon_buy))
                } else {
                    holder.imgadd.setImageDrawable(mCtx.resources.getDrawable(R.drawable.icon_cannot_buy))
                }
            } else {
                holder.imgadd.setImageDrawable(mCtx.resources.getDrawable(R.drawable.icon_cannot_buy))
            }
        } else {
            holder.imgadd.setImageDrawable(mCtx.resources.getDrawable(R.drawable.icon_cannot_buy))
        }


        // The listener gets the position captured at this bind.
        holder.imgadd.clickDelay {
            if (addClickListener != null) {
                addClickListener!!.onAddClick(position, this)
            }
        }

        // The detail link is read again from list at tap time, using the position captured at
        // bind.
        holder.itemView.clickDelay {
            val goodsDetailLink = list?.get(position)?.goods_detail_link
            SchemeUtil.openWebViewOrScheme(mCtx, goodsDetailLink!!, null)
        }
        // The member badge and the pre-sell label each show only when their text is non-empty, and
        // are hidden otherwise so recycled holders do not keep them.
        if (!goods.members_only.isNullOrEmpty()) {
            holder.vip.visibility = View.VISIBLE
            holder.vip.text = goods.members_only
        } else {
            holder.vip.visibility = View.GONE
        }
        if (!goods.flower_pre_sell.isNullOrEmpty()) {
            holder.preSell.text = goods.flower_pre_sell
            holder.preSell.visibility = View.VISIBLE
        } else {
            holder.preSell.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        //创建ViewHolder，返回每一项的布局
        return MHolder(
            LayoutInflater.from(mCtx).inflate(R.layout.layout_drink_goods_item, parent, false)
        )
    }

    /**
     * The count comes straight from list, so setData needs a non-null list before the RecyclerView
     * asks for items.
     */
    override fun getItemCount(): Int {
        //返回Item的数量
        return list!!.size
    }

    /**
     * A generic callback, which this adapter uses with Int row positions.
     */
    interface OnAddClickListener<T> {
        /**
         * 点击事件接口
         */
        fun onAddClick(click: T, it: View)
    }

    //将每一项的各个组件实例化
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once when the holder is created, then reused across binds.
         */
        var price: TextView = itemView.findViewById(R.id.tv_drink_item_goodsprice)
        var delivery: TextView = itemView.findViewById(R.id.tv_drink_item_goods_delivery)
        var preSell: TextView = itemView.findViewById(R.id.tv_drink_item_goods_pre_sell)
        var vip: TextView = itemView.findViewById(R.id.tv_drink_item_goodsvip)
        var content: TextView = itemView.findViewById(R.id.tv_drink_item_goodscontent)
        var name: TextView = itemView.findViewById(R.id.tv_drink_item_goodsname)
        var mark: TextView = itemView.findViewById(R.id.tv_drink_mark_item)
        var img: ImageView = itemView.findViewById(R.id.img_drink_item_goods)
        var imgadd: ImageView = itemView.findViewById(R.id.iv_add_drink_juice_menu_item)
        var rlItem: RelativeLayout = itemView.findViewById(R.id.rl_drink_goods_item)
    }

}
