/*
 * Shows a list of friend requests in a RecyclerView and forwards taps to one OnItemClickListener.
 * setData must run before the adapter is asked for a count, because the list is lateinit. Neither
 * setData nor addData notifies the RecyclerView, so the caller must trigger the refresh. Each bind
 * fills one row's name, job and company, avatar, location, time and unread mark. It also picks
 * which of two action buttons the row shows.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.OnItemClickListener

class FriendRequestListAdapter(val mContext: Context) : RecyclerView.Adapter<FriendRequestListAdapter.FriendRequestListViewHolder>() {


    /**
     * Set only by setData. addData appends into this same object, so the list given to setData
     * must be mutable.
     */
    private lateinit var friendRequests: List<FriendRequest>

    private var onItemClickListener: OnItemClickListener<FriendRequest>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendRequestListViewHolder = FriendRequestListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.friend_request_list_item, parent, false))

    fun setData(friendRequests: List<FriendRequest>) {
        this.friendRequests = friendRequests
    }
    /**
     * Adds the items to the end of the current list in place, so they show after the rows already
     * there.
     */
    fun addData(friendRequests: List<FriendRequest>){
        (this.friendRequests as MutableList).addAll(friendRequests)
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener<FriendRequest>) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Reading the size before setData has run throws, because the list is lateinit.
     */
    override fun getItemCount(): Int = friendRequests.size

    override fun onBindViewHolder(holder: FriendRequestListViewHolder, position: Int) {
        holder.bindView(friendRequests[position])
    }


    inner class FriendRequestListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(friendRequest: FriendRequest) {
            // Click listeners are set again on every bind because row views are recycled. Each
            // lambda then captures the item now shown, not one bound earlier.
            itemView.setOnClickListener {
                onItemClickListener?.onItemClick(friendRequest, itemView)
            }
            itemView.findViewById<TextView>(R.id.tv_friend_request_list_item_name).text = friendRequest.nick_name
            // With job "Engineer" and company "Acme" the line reads "Engineer/Acme". If either
            // value is empty or null, only the company is shown, which may itself be empty.
            val companyPosition: String? = if (TextUtils.isEmpty(friendRequest.job) || TextUtils.isEmpty(friendRequest.company)) friendRequest.company else friendRequest.job + "/" + friendRequest.company
            itemView.findViewById<TextView>(R.id.tv_friend_request_list_item_company_position).text = companyPosition
            ImageUtil.showCircleImage(mContext, itemView.findViewById<ImageView>(R.id.iv_friend_request_list_item_avatar), friendRequest.avatar_path)
            itemView.findViewById<TextView>(R.id.tv_friend_request_list_item_location).text = friendRequest.position

            // Only button_type "0" shows the send-message button. Any other value, or a null
            // apply_status, shows the agree button. Both report through onFunctionItemClick with
            // the tapped button as the view.
            if (friendRequest.apply_status?.button_type == "0") {
                itemView.findViewById<TextView>(R.id.tv_friend_request_list_send_message).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_friend_request_list_agree).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_friend_request_list_send_message).text = friendRequest.apply_status?.button_text
                itemView.findViewById<TextView>(R.id.tv_friend_request_list_send_message).setOnClickListener {
                    onItemClickListener?.onFunctionItemClick(friendRequest, it)
                }
            } else {
                itemView.findViewById<TextView>(R.id.tv_friend_request_list_agree).text = friendRequest.apply_status?.button_text
                itemView.findViewById<TextView>(R.id.tv_friend_request_list_agree).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_friend_request_list_send_message).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_friend_request_list_agree).setOnClickListener {
                    onItemClickListener?.onFunctionItemClick(friendRequest, it)
                }
            }

            itemView.findViewById<TextView>(R.id.tv_friend_request_list_item_time).text = friendRequest.time_text
            itemView.findViewById<ImageView>(R.id.iv_friend_request_list_item_avatar).setOnClickListener {
                onItemClickListener?.onAvatarItemClick(friendRequest, it)
            }
            // Only unread "1" shows the mark. Both branches are set so a recycled row does not
            // keep an old mark.
            itemView.findViewById<View>(R.id.view_friend_request_unread_mark).visibility = if (friendRequest.unread == "1") View.VISIBLE else View.GONE
        }

    }
}
