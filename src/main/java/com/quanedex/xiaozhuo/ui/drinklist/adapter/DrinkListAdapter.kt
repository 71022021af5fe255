/*
 * Shows a two-level list in which each outer row has a series title, an English subtitle and a
 * nested RecyclerView of that series' goods_list, filled by DrinkListItemAdapter. The caller
 * passes data through setData and registers an OnAddClickListener through setAddClick. Clicks from
 * the inner adapter come back out as a pair: the outer row position and the Int that the inner
 * adapter reports.
 */
package com.quanedex.xiaozhuo.ui.drinklist.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.drinklist.GoodsItem

class DrinkListAdapter(var mCtx: Context) : RecyclerView.Adapter<DrinkListAdapter.MHolder>() {
    private var list: List<GoodsItem?>? = null
    /**
     * This only replaces the reference and does not notify, so the caller must trigger a refresh.
     */
    fun setData(data: List<GoodsItem?>?) {
        list = data
    }

    fun setAddClick(addClickListener: OnAddClickListener) {
        this.addClickListener = addClickListener
    }

    private var addClickListener: OnAddClickListener? = null
    /**
     * Each bind creates a new inner adapter and LinearLayoutManager, so a recycled row keeps
     * nothing from its previous item.
     */
    override fun onBindViewHolder(holder: MHolder, position: Int) {
        var title = list?.get(position)?.series_type_title
        // TextUtils.isEmpty is true for null, so a null row or null title sets the view to GONE.
        if (!TextUtils.isEmpty(title)) {
            holder.title.text = list?.get(position)?.series_type_title
            holder.title.visibility = View.VISIBLE
        } else {
            holder.title.visibility = View.GONE
        }
        var subtitle = list?.get(position)?.series_type_title_en
        if (!TextUtils.isEmpty(subtitle)) {
            holder.subtitle.text = list?.get(position)?.series_type_title_en
            holder.subtitle.visibility = View.VISIBLE
        } else {
            holder.subtitle.visibility = View.GONE
        }
        var adapter = DrinkListItemAdapter(mCtx)
        var list1 = list?.get(position)?.goods_list
        adapter.setData(list1)
        holder.rvGoodsItem.layoutManager = LinearLayoutManager(mCtx)
        holder.rvGoodsItem.adapter = adapter
        // Forwards a click on an inner goods item together with this row's position
        adapter.setAddClick(object : DrinkListItemAdapter.OnAddClickListener<Int> {
            override fun onAddClick(t: Int, view: View) {
                // The position is captured at bind time. For example, the third row with an inner
                // value of 1 gives onAddClick(2, 1). Without a listener, the click is dropped.
                addClickListener?.onAddClick(position, t)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_drink_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows.
        return list?.size ?: 0
    }

    /**
     * The `!!` operators throw if the inflated view is null.
     */
    class MHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var title: TextView = itemView!!.findViewById<View>(R.id.tv_drink_list_item_tiele) as TextView

        var subtitle: TextView = itemView!!.findViewById<View>(R.id.tv_drink_list_item_subtiele) as TextView

        var rvGoodsItem: RecyclerView = itemView!!.findViewById<View>(R.id.rv_drink_goods_item) as RecyclerView

    }

    interface OnAddClickListener {
        fun onAddClick(position: Int, subposition: Int)
    }
}
