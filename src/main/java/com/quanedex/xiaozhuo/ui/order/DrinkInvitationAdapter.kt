/*
 * Lists PlanArriveTimeInfoItem texts as rows, styles each row by its isCheck flag, and reports
 * taps through InvitationCallBack with the tapped position. setData must run before the adapter is
 * measured, because the lateinit list backs getItemCount. The adapter never changes isCheck
 * itself, so a caller that wants the selection to move must update the items and refresh.
 */
package com.quanedex.xiaozhuo.ui.order

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.order.bean.PlanArriveTimeInfoItem

class DrinkInvitationAdapter(private val context: Context) : RecyclerView.Adapter<DrinkInvitationAdapter.MHolder>() {
    private lateinit var data: List<PlanArriveTimeInfoItem?>

    fun setData(d: List<PlanArriveTimeInfoItem?>) {
        data = d
    }

    var invitationCallBack: InvitationCallBack? = null

    interface InvitationCallBack {
        fun callBack(p: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(context).inflate(R.layout.layout_drink_invitaion_item, parent, false))
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        holder.tv.text = data[position]?.text
        // The first row gets a 20dp top margin and the rest get the layout default captured in
        // MHolder; every row gets 20dp below.
        if (position == 0) {
            (holder.tv.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtil.dip2px(context, 20)
        } else {
            (holder.tv.layoutParams as ViewGroup.MarginLayoutParams).topMargin = holder.defaultTopMargin
        }
        (holder.tv.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = DensityUtil.dip2px(context, 20)

        //设置状态
        if (data[position]?.isCheck!!) {
            // Checked rows use common_333333 in bold and other rows common_999999 in normal
            // weight; both branches set both, so a recycled holder never keeps the previous row's
            // style.
            holder.tv.setTextColor(context.resources.getColor(R.color.common_333333))
            holder.tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            holder.tv.setTextColor(context.resources.getColor(R.color.common_999999))
            holder.tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

        holder.itemView.clickDelay {
            // Reports the position captured when this row was bound.
            invitationCallBack?.callBack(position)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class MHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tv: TextView = itemView!!.findViewById<View>(R.id.tv_drink_invitaion_item) as TextView
        val defaultTopMargin: Int = (tv.layoutParams as ViewGroup.MarginLayoutParams).topMargin
    }
}
