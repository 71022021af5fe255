/*
 * Shows a list of ClassSeries sections, each with a title, a description and a nested two-column
 * grid of goods. The nested grid is filled by SmallClassGoodsAdapter from the series' own list. As
 * in the banner adapter, setData only swaps the reference and leaves notifying to the caller.
 */
package com.quanedex.xiaozhuo.ui.smallclass.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.DensityUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.smallclass.ClassSeries

class SmallClassAdapter (var mCtx:Context): RecyclerView.Adapter<SmallClassAdapter.MHolder>() {

    private var list: List<ClassSeries>?=null

    fun setData(data:List<ClassSeries>?){
        list = data
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // Every section after the first gets a 45dp gap above its title. The first section gets
        // back the margin saved from the layout, since a recycled holder may still carry the 45dp.
        if(position != 0){
            (holder.title.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtil.dip2px(mCtx,45)
        } else {
            (holder.title.layoutParams as ViewGroup.MarginLayoutParams).topMargin = holder.titleTopMargin
        }
        holder.title.text=list?.get(position)?.series_list_title
        holder.subtitle.text=list?.get(position)?.series_list_desc
        // Each bind builds a new goods adapter and GridLayoutManager, so the nested grid is
        // rebuilt whenever a row is rebound.
        val adapter=SmallClassGoodsAdapter(mCtx)
        adapter.setData(list?.get(position)?.list)
        holder.rvGoodsItem.layoutManager= GridLayoutManager(mCtx,2)
        holder.rvGoodsItem.adapter=adapter

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_pioneer_gift_item,parent,false))
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

   class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var  title: TextView = itemView.findViewById(R.id.tv_pioneer_gift_item_tiele)
        /**
         * This is captured at creation, before binding changes it, so it holds the inflated
         * layout's top margin.
         */
        val  titleTopMargin: Int = (title.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        var  subtitle: TextView = itemView.findViewById(R.id.tv_pioneer_gift_item_subtiele)
        var  rvGoodsItem: RecyclerView = itemView.findViewById(R.id.rv_pioneer_gift_goods_item)

    }
}
