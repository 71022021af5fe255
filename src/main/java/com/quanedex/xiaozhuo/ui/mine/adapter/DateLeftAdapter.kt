/*
 * Binds a list of DateItem entries to rows that show each date. The row whose isLeftSelect is true
 * is drawn in the main colour on white, and every other row is dark grey on light grey. A tap
 * reports only the row position to leftCallBack. The adapter never changes isLeftSelect itself, so
 * the owner must update the items and refresh the adapter for the highlight to move.
 */
package com.quanedex.xiaozhuo.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.bean.DateItem

class DateLeftAdapter(d: List<DateItem>, private var context: Context) : RecyclerView.Adapter<DateLeftAdapter.MHolder>() {

    var leftCallBack: LeftCallBack? = null

    /**
     * Holds the same list reference that was passed in, so flag changes the owner makes on those
     * items appear on the next rebind.
     */
    private var data: List<DateItem> = d

    interface LeftCallBack {
        fun callBack(p: Int)
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLeft: TextView = itemView.findViewById(R.id.tv_date_left)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(context).inflate(R.layout.layout_date_left_item_view, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        val item = data[position]
        // Both text and background colours are set in each branch because holders are recycled and
        // would otherwise keep the previous row's styling.
        if (item.isLeftSelect) {
            holder.tvLeft.setTextColor(context.resources.getColor(R.color.main_color))
            holder.tvLeft.setBackgroundColor(context.resources.getColor(R.color.white))
        } else {
            holder.tvLeft.setTextColor(context.resources.getColor(R.color.common_333333))
            holder.tvLeft.setBackgroundColor(context.resources.getColor(R.color.common_f5f5f5))
        }
        holder.tvLeft.text = data[position].date
        holder.itemView.clickDelay {
            leftCallBack?.callBack(position)
        }
    }
}
