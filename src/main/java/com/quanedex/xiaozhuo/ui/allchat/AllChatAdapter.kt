/*
 * Shows a list of comment items in a RecyclerView, one row per item, with avatar, name, time,
 * content and a target preview. The caller sets a mutable list with setData, then appends pages
 * with addData; the adapter keeps that same list, so later changes to it show up on the next bind.
 * Neither method notifies the RecyclerView, so the caller must do so. Row taps go to the
 * registered OnItemClickListener, while the avatar and target open links through SchemeUtil.
 */
package com.quanedex.xiaozhuo.ui.allchat

import android.content.Context
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.home.CommentItem
import com.quanedex.xiaozhuo.utils.RoundImageView

class AllChatAdapter(val mContext: Context) : RecyclerView.Adapter<AllChatAdapter.TopicNotifyListViewHolder>() {

    /**
     * Holds the caller's own list, not a copy. It must be set by setData before getItemCount or
     * any bind runs.
     */
    private lateinit var mTopicNotify: MutableList<CommentItem>
    /**
     * Optional listener; while it is null, row taps do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(topicNotify: CommentItem, view: View)
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicNotifyListViewHolder {
        return TopicNotifyListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.topic_notify_list_item, parent, false))
    }

    /**
     * Reads the lateinit list, so it throws if setData has not been called.
     */
    override fun getItemCount() = mTopicNotify.size

    fun setData(topicNotifies: MutableList<CommentItem>) {
        mTopicNotify = topicNotifies
    }

    /**
     * Appends to the list given to setData, so the caller's list grows too.
     */
    fun addData(topicNotifies: List<CommentItem>) {
        mTopicNotify.addAll(topicNotifies)
    }

    override fun onBindViewHolder(holder: TopicNotifyListViewHolder, position: Int) {
        holder.bindView(mTopicNotify[position])
    }

    inner class TopicNotifyListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Rows are recycled, so every view whose state depends on the item is set again here on
         * each bind.
         */
        fun bindView(topicNotify: CommentItem) {
            itemView.setOnClickListener {
                onItemClickListener?.onItemClick(topicNotify, itemView)
            }
            val tvName = itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_name)
            tvName.text = topicNotify.nick_name
            val ivAvatar = itemView.findViewById<ImageView>(R.id.iv_topic_notify_list_item_avatar)
            ImageUtil.showCircleImage(mContext, ivAvatar, topicNotify.avatar)

            // Replies get a grey "回复@name：" prefix in front of the content
            var desc = if (topicNotify.replay_nick_name != null) {
                // The span covers only this prefix. For replay_nick_name "Ann" the prefix is "回复@Ann：", 7
                // chars, so indexes 0 to 7 turn grey. indexOf is always 0 because descBuffer
                // starts with the prefix.
                val nick_name = "回复@${topicNotify.replay_nick_name}："
                val descBuffer = nick_name + topicNotify.content
                val spannableStringBuilder = SpannableString(descBuffer)
                // Resources.getColor(int, Theme) only exists from API 23. Older devices use the
                // one-argument form, and both give the same grey.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    spannableStringBuilder.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.common_999999, null)), descBuffer.indexOf(nick_name), nick_name.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                } else {
                    spannableStringBuilder.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.common_999999)), descBuffer.indexOf(nick_name), nick_name.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                spannableStringBuilder
            } else {
                topicNotify.content
            }

            val unReadMask = itemView.findViewById<View>(R.id.view_topic_notify_unread_mark)
            // The unread mark is hidden for every row, whatever the item holds.
            unReadMask.visibility = View.GONE

            val tvContent = itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_content)
            tvContent.text = desc
            val tvTime = itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_time)
            tvTime.text = topicNotify.time_text

            // A tap on the avatar opens the item's personal_link, which must be non-null at that
            // point.
            itemView.findViewById<ImageView>(R.id.iv_topic_notify_list_item_avatar).setOnClickListener {
                SchemeUtil.openWebViewOrScheme(mContext, topicNotify.personal_link!!, null)
            }
            // This is reset to hidden first, so a recycled row that showed a video item does not
            // keep the mark. Case 2 below turns it on again.
            itemView.findViewById<ImageView>(R.id.iv_topic_notify_list_item_target_video_mark).visibility = View.GONE
            val ivImg = itemView.findViewById<RoundImageView>(R.id.iv_topic_notify_list_item_target_img)
            // image_url is null when image_info is null, and that null is passed on to
            // showImageView.
            ImageUtil.showImageView(mContext, ivImg, topicNotify.image_info?.image_url)

            // relation_type 1 shows the target title, 2 hides the title and shows the video mark,
            // and any other value, such as 0, only hides the title.
            when (topicNotify.relation_type) {
                1 -> itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_target_title).visibility = View.VISIBLE
                2 -> {
                    itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_target_title).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.iv_topic_notify_list_item_target_video_mark).visibility = View.VISIBLE
                }
                else -> itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_target_title).visibility = View.GONE
            }
            itemView.clickDelay {
                // target_url must be non-null. An empty URL opens nothing.
                if (topicNotify.target_url!!.isNotEmpty()) {
                    SchemeUtil.openWebViewOrScheme(mContext, topicNotify.target_url!!, null)
                }
            }
        }
    }
}
