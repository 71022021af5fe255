/*
 * Binds AppointmentTime slots to rows that show appointment_time with a check icon. Slots with
 * optional == 0 are greyed out and cannot be clicked. Other slots show the check and the main
 * colour when isRightSelect is true. setData only replaces the list, so the owner must call it
 * before layout and then notify the adapter. Taps on selectable rows pass the position to
 * rightCallBack, and the adapter never changes isRightSelect itself.
 */
package com.quanedex.xiaozhuo.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.bean.AppointmentTime

class DateRightAdapter(private var context: Context) : RecyclerView.Adapter<DateRightAdapter.MHolder>() {

    var rightCallBack: RightCallBack? = null

    /**
     * Because this is lateinit, getItemCount throws UninitializedPropertyAccessException if the
     * RecyclerView asks for items before setData has been called.
     */
    private lateinit var data: List<AppointmentTime>

    interface RightCallBack {
        fun callBack(p: Int)
    }


    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvRight: TextView = itemView.findViewById(R.id.tv_date_right)
        var imgCheck: ImageView = itemView.findViewById(R.id.img_date_check)
    }

    /**
     * Swaps the list reference without any notify call, so the caller must refresh the adapter
     * afterwards.
     */
    fun setData(d: List<AppointmentTime>) {
        data = d
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(context).inflate(R.layout.layout_date_right_item_view, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // optional == 0: the time slot is not selectable, shown greyed out without a click handler
        if (data[position].optional == 0) {
            holder.imgCheck.visibility = View.GONE
            holder.tvRight.setTextColor(context.resources.getColor(R.color.common_999999))
            // Clearing the listener matters because a recycled holder may still carry the click
            // handler of a selectable slot bound earlier.
            holder.itemView.setOnClickListener(null)
        } else {
            holder.itemView.clickDelay {
                rightCallBack?.callBack(position)
            }
            val time = data[position]
            if (time.isRightSelect) {
                holder.imgCheck.visibility = View.VISIBLE
                holder.tvRight.setTextColor(context.resources.getColor(R.color.main_color))
            } else {
                holder.imgCheck.visibility = View.GONE
                holder.tvRight.setTextColor(context.resources.getColor(R.color.common_333333))
            }
        }

        holder.tvRight.text = data[position].appointment_time
    }
}
