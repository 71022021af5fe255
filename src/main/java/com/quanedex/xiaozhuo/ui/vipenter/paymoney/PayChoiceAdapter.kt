/*
 * Shows one row per Recharge group, with the group's desc and a nested two-column grid of its
 * price_list backed by PayChoiceSubAdapter. A tap in a grid reports the price index, and the row
 * forwards it with its own adapter position to payChoiceCallBack. mList is lateinit, so setData
 * must run before the RecyclerView asks for items.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.R

class PayChoiceAdapter(ctx: Context) : RecyclerView.Adapter<PayChoiceAdapter.MHolder>() {
    private lateinit var mList: List<Recharge>
    var mCtx: Context = ctx

    var payChoiceCallBack: PayChoiceCallBack? = null
    fun setData(data: List<Recharge>) {
        mList = data
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        holder.apply {
            subTitle.text = mList?.get(position)?.desc
            // Each bind creates a new sub-adapter and layout manager, so after
            // notifyDataSetChanged the grid shows the current selected flags.
            val rvAdapter = PayChoiceSubAdapter(mCtx)
            rvAdapter.setData(mList[position].price_list)
            rv.layoutManager = GridLayoutManager(mCtx, 2, RecyclerView.VERTICAL, false)
            rv.adapter = rvAdapter
            rvAdapter.payChoiceSubCallBack = object : PayChoiceSubAdapter.PayChoiceSubCallBack {
                override fun callBack(i: Int) {
                    // position is the row index captured at bind time; it pairs with i to identify
                    // one price as rechargeList[position].price_list[i].
                    payChoiceCallBack?.callBack(position,i)
                }

            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(mCtx).inflate(R.layout.layout_paychoice_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mList.size
    }


    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var subTitle: TextView = itemView.findViewById<View>(R.id.tv_pay_choice_subtitle) as TextView
        var rv: RecyclerView = itemView.findViewById<View>(R.id.rv_sub_pay_choice) as RecyclerView
    }

    /**
     * Reports a tap as a group index and a price index within that group.
     */
    interface PayChoiceCallBack {
        fun callBack(position: Int, i: Int)
    }
}
