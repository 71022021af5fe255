/*
 * Binds a list of NewFriendItem entries into rows showing avatar, nickname, introduction and a
 * follow button. RecyclerView inflates rows through onCreateViewHolder, and onBindViewHolder
 * passes each item and its position to the holder's onBind. That method sets edge margins by
 * position, routes a row tap by login state, and styles the follow button from follow_status.
 * Follow taps go out through onFollowClick, which the owner sets along with friends.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.NewFriendItem
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

class NewFriendAdapter(val context: Context) :
    RecyclerView.Adapter<NewFriendAdapter.NewFriendViewHolder>() {

    /**
     * Must be assigned before RecyclerView calls getItemCount, since reading an unset lateinit
     * throws UninitializedPropertyAccessException.
     */
    lateinit var friends: List<NewFriendItem>
    /**
     * Receives the tapped item and a status code: "1" for an unfollowed user, "2" for a followed
     * or mutually followed one. While it is null, follow taps do nothing.
     */
    var onFollowClick: ((NewFriendItem, String) -> Unit)? = null

    /**
     * Declared inner so onBind can read the adapter's context, friends and onFollowClick.
     */
    inner class NewFriendViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


        /**
         * With five items, position 0 gets only a 10 left margin, position 4 only a 10 right
         * margin, and 1 to 3 are zeroed, so recycled views lose any edge margin from an earlier
         * bind. With one item, the position 0 branch matches first and the row gets only the left
         * margin.
         */
        fun onBind(friendItem: NewFriendItem, position: Int) {
            //设置边距
            if (position == 0) {
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                    DensityUtil.dip2px375(context, 10),
                    0,
                    0,
                    0
                )
            } else if (position == friends.size - 1) {
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                    0,
                    0,
                    DensityUtil.dip2px375(context, 10),
                    0
                )
            } else {
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                    0,
                    0,
                    0,
                    0
                )
            }

            ImageUtil.showCircleImage(
                context,
                itemView.findViewById<ImageView>(R.id.iv_new_friend_avatar),
                friendItem.avatar
            )
            // Logged-in users open the friend's personal_link, and everyone else is sent to
            // PhoneLoginActivity instead.
            itemView.clickDelay {
                if (XiaoZhuoApplication.account.isLogin()) {
                    SchemeUtil.openWebViewOrScheme(context, friendItem.personal_link)
                } else {
                    context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                }

            }
            itemView.findViewById<TextView>(R.id.tv_new_friend_name).text = friendItem.nick_name
            itemView.findViewById<TextView>(R.id.tv_new_friend_job).text = friendItem.introduction

            /*“1”未关注，“2”已关注，“3”双向关注*/
            when (friendItem.follow_status) {
                "1" -> {
                    // Each branch sets text, colour, background and tap handler together, so a
                    // rebind overwrites all of them. A status outside "1", "2" and "3" matches no
                    // branch, and the button keeps whatever the recycled view last showed.
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow).text =
                        context.getString(R.string.follow)
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow)
                        .setTextColor(context.resources.getColor(R.color.white))
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow).background =
                        context.resources.getDrawable(R.drawable.btn_main_color_r_4)
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow)
                        .clickDelay {
                            onFollowClick?.invoke(friendItem, "1")
                        }
                }
                "2" -> {
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow).text =
                        context.getString(R.string.followed)
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow).background =
                        context.resources.getDrawable(R.drawable.profile_interest_tag)
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow)
                        .setTextColor(context.resources.getColor(R.color.main_color))
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow)
                        .clickDelay {
                            onFollowClick?.invoke(friendItem, "2")
                        }
                }
                "3" -> {
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow).text =
                        context.getString(R.string.each_follow)
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow).background =
                        context.resources.getDrawable(R.drawable.profile_interest_tag)
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow)
                        .setTextColor(context.resources.getColor(R.color.main_color))
                    itemView.findViewById<TextView>(R.id.tv_new_friend_follow)
                        .clickDelay {
                            //双向关注时点击为取关
                            onFollowClick?.invoke(friendItem, "2")
                        }
                }
            }
        }

    }


    /**
     * Inflating against the parent with attachToRoot false gives the row RecyclerView layout
     * params, which extend MarginLayoutParams, so the cast in onBind holds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewFriendViewHolder {
        return NewFriendViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.new_friend_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = friends.size

    /**
     * The position is passed along because the margins depend on where the row sits in friends.
     */
    override fun onBindViewHolder(holder: NewFriendViewHolder, position: Int) {
        holder.onBind(friends[position], position)
    }
}
