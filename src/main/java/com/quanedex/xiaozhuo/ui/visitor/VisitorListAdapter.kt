/*
 * Binds a list of Visitor records to recycled rows showing name, job/company, avatar, location,
 * time, an unread mark and one relation-dependent action button. setData must run before the
 * RecyclerView asks for a count, because the list is lateinit. All three kinds of click go to the
 * one optional OnItemClickListener: a row tap calls onItemClick, an action-button tap calls
 * onFunctionItemClick and an avatar tap calls onAvatarItemClick. The listener is read when a click
 * happens, so one set after binding still receives clicks.
 */
package com.quanedex.xiaozhuo.ui.visitor

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.friendrequest.RelationStatus
import com.quanedex.xiaozhuo.utils.OnItemClickListener

class VisitorListAdapter(val mContext: Context) : RecyclerView.Adapter<VisitorListAdapter.VisitorListViewHolder>() {

    /**
     * Stays unset until setData runs, so getItemCount before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var visitors: List<Visitor>
    private var onItemClickListener: OnItemClickListener<Visitor>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VisitorListViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.visitor_list_item, parent, false)
        return VisitorListViewHolder(view)
    }

    /**
     * Only swaps the list reference and makes no notify call, so rows already on screen change
     * only when a notify call is made elsewhere.
     */
    fun setData(visitors: List<Visitor>) {
        this.visitors = visitors
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener<Visitor>) {
        this.onItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return visitors.size
    }

    override fun onBindViewHolder(holder: VisitorListViewHolder, position: Int) {
        holder.bindView(visitors[position])
    }

    inner class VisitorListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(visitor: Visitor) {
            itemView.setOnClickListener {
                onItemClickListener?.onItemClick(visitor, itemView)
            }
            itemView.findViewById<TextView>(R.id.tv_visitor_list_item_name).text = visitor.nick_name
            // For job "Designer" and company "Studio" this gives "Designer/Studio". An empty job
            // shows the company alone, even if the company is empty.
            val companyPosition = if (!TextUtils.isEmpty(visitor.job) && !TextUtils.isEmpty(visitor.company)) {
                "${visitor.job}/${visitor.company}"
            } else {
                visitor.company
            }
            itemView.findViewById<TextView>(R.id.tv_visitor_list_item_company_position).text = companyPosition
            ImageUtil.showCircleImage(mContext, itemView.findViewById(R.id.iv_visitor_list_item_avatar), visitor.avatar_path)

            itemView.findViewById<TextView>(R.id.tv_visitor_list_item_location).text = visitor.position
            // Hides the dot between location and the next field when there is no location, so no
            // stray separator is shown.
            itemView.findViewById<View>(R.id.view_visitor_item_point).visibility = if (TextUtils.isEmpty(visitor.position)) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // Rows are recycled, so each branch sets the visibility of both buttons. A null
            // relation_status or an unknown type falls through to the last branch, which hides
            // both.
            if (visitor.relation_status?.button_type == "0") {
                itemView.findViewById<TextView>(R.id.tv_visitor_list_send_message).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_visitor_list_send_message).text = visitor.relation_status?.button_text
                itemView.findViewById<TextView>(R.id.tv_visitor_list_send_message).setOnClickListener {
                    onItemClickListener?.onFunctionItemClick(visitor, it)
                }
            } else if (visitor.relation_status?.button_type == "1" || visitor.relation_status?.button_type == "4") {
                itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).text = visitor.relation_status?.button_text
                itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).setTextColor(mContext.resources.getColor(R.color.white))
                // The add-friend background is mutated before its colour changes, so recolouring
                // one row does not recolour other views that share the drawable.
                itemView.findViewById<TextView>(R.id.tv_visitor_list_send_message).visibility = View.GONE
                (itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).background.mutate() as GradientDrawable).setColor(mContext.resources.getColor(R.color.main_color))
                itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).setOnClickListener {
                    onItemClickListener?.onFunctionItemClick(visitor, it)
                }
            } else if (visitor.relation_status?.button_type == "3") {
                // Type "3" shows a grey button with no action. Clearing the listener stops a
                // recycled view from keeping a previous row's handler.
                itemView.findViewById<TextView>(R.id.tv_visitor_list_send_message).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).text = visitor.relation_status?.button_text
                itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).setTextColor(mContext.resources.getColor(R.color.common_999999))
                (itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).background.mutate() as GradientDrawable).setColor(mContext.resources.getColor(R.color.common_e9e9e9))
                itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).setOnClickListener(null)
            } else {
                // Any other type shows no action button.
                itemView.findViewById<TextView>(R.id.tv_visitor_list_send_message).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_visitor_list_add_friend).visibility = View.GONE
            }
            // The unread mark shows only when unread is exactly "1".
            itemView.findViewById<View>(R.id.view_visitor_unread_mark).visibility = if (visitor.unread == "1") {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The avatar has its own handler, so an avatar tap calls onAvatarItemClick and not the
            // row's onItemClick.
            itemView.findViewById<ImageView>(R.id.iv_visitor_list_item_avatar).setOnClickListener {
                onItemClickListener?.onAvatarItemClick(visitor, it)
            }
            itemView.findViewById<TextView>(R.id.tv_visitor_list_item_time).text = visitor.time_text
        }
    }
}
