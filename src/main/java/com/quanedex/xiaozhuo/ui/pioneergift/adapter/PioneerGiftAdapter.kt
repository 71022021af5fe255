/*
 * Renders gift categories as stacked sections, each with a title, an English subtitle and a
 * two-column grid of that category's goods. The goods grid is filled by a nested
 * ProductGiftGoodsAdapter. setData only swaps the list reference and does not notify, so new data
 * appears after the caller refreshes the view.
 */
package com.quanedex.xiaozhuo.ui.pioneergift.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.DensityUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.pioneergift.PioneerGiftItem

class PioneerGiftAdapter(var mCtx: Context) : RecyclerView.Adapter<PioneerGiftAdapter.MHolder>() {

    private var list: List<PioneerGiftItem>? = null

    fun setData(data: List<PioneerGiftItem>?) {
        list = data
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {

        // Sections after the first get a 45dp gap above the title. The first section is set back
        // to 0 because a recycled holder may still carry the gap.
        if (position != 0) {
            val layoutParams =
                holder.title.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DensityUtil.dip2px(mCtx, 45)
        } else {
            (holder.title.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }

        holder.title.text = list?.get(position)?.category_type_title

        holder.subtitle.text = list?.get(position)?.category_type_title_en
        // A new goods adapter and grid layout manager are built on every bind, so a section's grid
        // is rebuilt each time it scrolls back into view.
        val productGiftGoodsAdapter = ProductGiftGoodsAdapter(mCtx)
        productGiftGoodsAdapter.setData(list?.get(position)?.category_list)
        holder.rvGoodsItem.layoutManager = GridLayoutManager(mCtx, 2)
        holder.rvGoodsItem.adapter = productGiftGoodsAdapter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_pioneer_gift_item, parent, false))
    }

    /**
     * A null list counts as zero sections.
     */
    override fun getItemCount() = list?.size ?: 0


    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var title: TextView = itemView.findViewById<View>(R.id.tv_pioneer_gift_item_tiele) as TextView
        var subtitle: TextView = itemView.findViewById<View>(R.id.tv_pioneer_gift_item_subtiele) as TextView
        var rvGoodsItem: RecyclerView = itemView.findViewById<View>(R.id.rv_pioneer_gift_goods_item) as RecyclerView

    }


}
