/*
 * Binds a list of Price entries to the item layout, one TextView per row showing price_text. Each
 * tap is reported by position through payChoiceSubCallBack. setData must run before the
 * RecyclerView asks for the count, because mList is lateinit.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

/**
 * @describe recycleView适配器
 */
class PayChoiceSubAdapter(var mCtx: Context) : RecyclerView.Adapter<PayChoiceSubAdapter.MHolder>() {
    private lateinit var mList: List<Price>
    var payChoiceSubCallBack: PayChoiceSubCallBack? = null
    /**
     * Keeps the given list reference as is; binding and counting read it directly.
     */
    fun setData(data: List<Price>) {
        mList = data
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        holder.price.text = mList[position].price_text
        // Only selected == 1 gets the bg_btn_bgblue_r_6 background; any other value falls back to
        // bg_btn_blue_r_6.
        if (mList[position].selected == 1) {
            holder.price.background =
                mCtx.resources.getDrawable(R.drawable.bg_btn_bgblue_r_6)
        } else {
            holder.price.background =
                mCtx.resources.getDrawable(R.drawable.bg_btn_blue_r_6)
        }

        holder.itemView.clickDelay {
            // Passes the position captured at bind time; with no callback set, taps do nothing.
            payChoiceSubCallBack?.callBack(position)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {

        return MHolder(
            LayoutInflater.from(mCtx)
                .inflate(R.layout.layout_pay_choice_item_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class MHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        var price: TextView = view!!.findViewById<View>(R.id.tv_pay_choice_price) as TextView
    }

    interface PayChoiceSubCallBack {
        fun callBack(position: Int)
    }
}
