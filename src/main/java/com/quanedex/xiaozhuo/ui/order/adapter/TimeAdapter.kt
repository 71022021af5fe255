/*
 * Lists selectable time entries and reports the position of a tapped row through
 * InvitationCallBack. The selected entry is drawn in bold dark text and the others in normal grey
 * text. The owner supplies the list through setData before use. The adapter never changes isSelect
 * itself, so the owner must update the flags and refresh for a new selection to show.
 */
package com.quanedex.xiaozhuo.ui.order.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.TimeItem

class TimeAdapter(private var context: Context) :
    RecyclerView.Adapter<TimeAdapter.MHolder>() {
    private lateinit var data: List<TimeItem>
    fun setData(d: List<TimeItem>) {
        data = d
    }

    var invitationCallBack: InvitationCallBack? = null
    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // isSelect is nullable, and only true counts as selected, so a null value is styled like
        // false.
        if (data[position].isSelect == true) {
            holder.tvtime.setTypeface(Typeface.DEFAULT,Typeface.BOLD)
            holder.tvtime.setTextColor(context.resources.getColor(R.color.common_333333))
        } else {
            holder.tvtime.setTypeface(Typeface.DEFAULT,Typeface.NORMAL)
            holder.tvtime.setTextColor(context.resources.getColor(R.color.common_999999))
        }
        holder.itemView.clickDelay {
            // The position passed on is the one given to onBindViewHolder for this binding, which
            // is an index into the list set by setData.
            invitationCallBack?.callBack(position)
        }
        holder.tvtime.text=data[position].text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_time_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvtime: TextView = itemView.findViewById(R.id.tv_time)
    }

     interface InvitationCallBack {
        fun callBack(p: Int)
    }
}
