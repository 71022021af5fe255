/*
 * Binds InvitationDateBean entries to the same row layout used for time slots. Each row shows its
 * date, with the check icon and main colour when isSelect is true and plain dark text otherwise.
 * Every row is clickable and reports its position to invitationCallBack. The adapter never changes
 * isSelect, and setData does not notify, so the owner must update the flags and refresh the
 * adapter itself.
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
import com.quanedex.xiaozhuo.ui.mine.bean.InvitationDateBean

class InvitationAdapter(private var context: Context) : RecyclerView.Adapter<InvitationAdapter.MHolder>() {

    var invitationCallBack: InvitationCallBack? = null

    /**
     * Because this is lateinit, setData must run before the RecyclerView calls getItemCount, or
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var data: List<InvitationDateBean>

    interface InvitationCallBack {
        fun callBack(p: Int)
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvRight: TextView = itemView.findViewById(R.id.tv_date_right)
        var imgCheck: ImageView = itemView.findViewById(R.id.img_date_check)
    }

    fun setData(d: List<InvitationDateBean>) {
        data = d
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(context).inflate(R.layout.layout_date_right_item_view, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Visibility and colour are set in both branches so a recycled holder drops the check state of
     * the row it showed before.
     */
    override fun onBindViewHolder(holder: MHolder, position: Int) {
        val bean = data[position]
        if (bean.isSelect) {
            holder.imgCheck.visibility = View.VISIBLE
            holder.tvRight.setTextColor(context.resources.getColor(R.color.main_color))
        } else {
            holder.imgCheck.visibility = View.GONE
            holder.tvRight.setTextColor(context.resources.getColor(R.color.common_333333))
        }

        holder.itemView.clickDelay {
            invitationCallBack?.callBack(position)
        }
        holder.tvRight.text = data[position].date
    }
}
