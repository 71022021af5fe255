/*
 * Shows OrangesItem rows in a RecyclerView, each filling three text views with coin text, date and
 * type text. setData has to run before the RecyclerView queries the adapter, because getItemCount
 * reads the late-initialized list. Each holder looks up its views once, and onBindViewHolder fills
 * them from the item at the given position.
 */
package com.quanedex.xiaozhuo.ui.myoranges

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.xiaozhuo.R

class MyOrangeAdapter(var mCtx: Context) : RecyclerView.Adapter<MyOrangeAdapter.MHolder>() {
    /**
     * Reading this before setData throws UninitializedPropertyAccessException, so getItemCount
     * fails if no list was set.
     */
    private lateinit var mList: List<OrangesItem>
    fun setData(topicList: List<OrangesItem>) {
            // Keeps the given reference, so later changes to that list show up on the next bind.
            mList = topicList
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // An empty field clears the text, so a reused holder does not keep the text it showed before.
        if (!TextUtils.isEmpty(mList.get(position).coin_text)) {
            holder.orangeCoin.setText(mList.get(position).coin_text)
        } else {
            holder.orangeCoin.setText("")
        }
        if (!TextUtils.isEmpty(mList.get(position).date)) {
            holder.orangeDate.setText(mList.get(position).date)
        } else {
            holder.orangeDate.setText("")
        }
        if (!TextUtils.isEmpty(mList.get(position).type_text)) {
            holder.orangeType.setText(mList.get(position).type_text)
        } else {
            holder.orangeType.setText("")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        // attachToRoot is false, so the RecyclerView adds the view itself while the parent's
        // layout params still apply.
        var view = LayoutInflater.from(mCtx)
            .inflate(R.layout.layout_myorange_item, parent, false)

        return MHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size;
    }

    /**
     * The view lookups run once here and are reused on every bind of this holder.
     */
    class MHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var orangeCoin: TextView = itemView!!.findViewById<View>(R.id.tv_orange_item_coin) as TextView
        var orangeDate: TextView = itemView!!.findViewById<View>(R.id.tv_orange_item_date) as TextView
        var orangeType: TextView = itemView!!.findViewById<View>(R.id.tv_orange_item_type) as TextView

    }
}
