/*
 * Binds Friend records to rows that show name, job and company, avatar and location, and passes
 * row and avatar taps to a single OnItemClickListener. setData must run before the RecyclerView
 * queries the adapter, because the list is lateinit. It only swaps the reference, so the caller
 * must request redraws.
 */
package com.quanedex.xiaozhuo.ui.friend.friendlist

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

class FriendListAdapter(val mContext: Context) : RecyclerView.Adapter<FriendListAdapter.FriendListViewHolder>() {
    /**
     * This holds the caller's list as given, with no copy, so rows show whatever that list
     * contains.
     */
    private lateinit var friends: List<Friend>
    private var onItemClickListener: OnItemClickListener<Friend>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendListViewHolder {
        return FriendListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.friend_list_item, parent, false))
    }

    fun setData(friends: List<Friend>) {
        this.friends = friends
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener<Friend>) {
        this.onItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return friends.size
    }

    override fun onBindViewHolder(holder: FriendListViewHolder, position: Int) {
        holder.bindView(friends[position])
    }

    inner class FriendListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(friend: Friend) {
            // Listeners are set again on each bind because recycled views still hold the listeners
            // for the friend they showed before.
            itemView.setOnClickListener {
                onItemClickListener?.onItemClick(friend, itemView)
            }
            itemView.findViewById<TextView>(R.id.tv_friend_list_item_name).text = friend.nick_name
            // Job and company are joined only when both are nonempty: "Engineer" and "Acme" give
            // "Engineer/Acme". In every other case the company is shown alone, so a job with no
            // company is not displayed.
            val companyJob = if (!TextUtils.isEmpty(friend.job) && !TextUtils.isEmpty(friend.company)) {
                friend.job + "/" + friend.company
            } else {
                friend.company
            }
            itemView.findViewById<TextView>(R.id.tv_friend_list_item_company_position).text = companyJob
            ImageUtil.showCircleImage(
                mContext,
                itemView.findViewById(R.id.iv_friend_list_item_avatar),
                friend.avatar_path
            )
            itemView.findViewById<TextView>(R.id.tv_friend_list_item_location).text = friend.position
            // The avatar's own listener takes its taps and sends them to onAvatarItemClick, so the
            // row's onItemClick does not fire for them.
            itemView.findViewById<ImageView>(R.id.iv_friend_list_item_avatar).setOnClickListener {
                onItemClickListener?.onAvatarItemClick(
                    friend,
                    itemView.findViewById(R.id.iv_friend_list_item_avatar)
                )
            }
        }
    }
}
