package com.quanedex.xiaozhuo.ui.topicnotify

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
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
import com.quanedex.xiaozhuo.utils.RoundImageView

class TopicNotifyListAdapter(val mContext: Context) :
    RecyclerView.Adapter<TopicNotifyListAdapter.TopicNotifyListViewHolder>() {

    /**
     * Must be assigned through setData before the RecyclerView asks for the item count; otherwise
     * getItemCount throws UninitializedPropertyAccessException.
     */
    private lateinit var mTopicNotify: MutableList<TopicNotify>
    private var onItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicNotifyListViewHolder =
        TopicNotifyListViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.topic_notify_list_item,
                parent, false
            )
        )

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up here. Does
     * not notify the adapter; the caller has to.
     */
    fun setData(topicNotifies: MutableList<TopicNotify>) {
        this.mTopicNotify = topicNotifies
    }

    /**
     * Appends to the list passed to setData, so that list must be mutable and already set. No
     * notify call is made here.
     */
    fun addData(topicNotifies: List<TopicNotify>) {
        this.mTopicNotify.addAll(topicNotifies)
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int = mTopicNotify.size

    override fun onBindViewHolder(holder: TopicNotifyListViewHolder, position: Int) {
        holder.bindView(mTopicNotify[position])
    }

    inner class TopicNotifyListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindView(topicNotify: TopicNotify) {

            // Listeners are set again on every bind because holders are reused for other items.
            itemView.setOnClickListener {
                onItemClickListener?.onItemClick(topicNotify, itemView)
            }
            val name = itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_name)
            name.text = topicNotify.trigger_account_info?.nick_name


            val companyPosition =
                itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_company_position)
            // Job and company both present gives "job/company", e.g. "Engineer/Acme". Otherwise
            // only company is shown, even when job is present.
            companyPosition.text = if (!TextUtils.isEmpty(topicNotify.trigger_account_info?.job)) {
                if(!TextUtils.isEmpty(topicNotify.trigger_account_info?.company)) {
                    "${topicNotify.trigger_account_info?.job}/${topicNotify.trigger_account_info?.company}"
                } else {
                    topicNotify.trigger_account_info?.company
                }
            } else {
                topicNotify.trigger_account_info?.company
            }

            val avatar = itemView.findViewById<ImageView>(R.id.iv_topic_notify_list_item_avatar)
            ImageUtil.showCircleImage(mContext, avatar, topicNotify.trigger_account_info?.avatar)

            // Reply prefix is shown in gray before the content
            val content = if (topicNotify.reply_account_info?.nick_name != null) {
                // The span runs from the prefix's index, which is 0 because the text starts with
                // the prefix, to the prefix length. For nick "Li", "回复@Li：" has 6 characters, so
                // characters 0–5 are gray and the content keeps the default color.
                val replyUserName = "回复@" + topicNotify.reply_account_info?.nick_name + "："
                val spannableString = SpannableString(replyUserName + topicNotify.content)
                // getColor(int, Theme) exists from API 23; older versions use the one-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            mContext.resources.getColor(
                                R.color.common_999999, null
                            )
                        ),
                        (replyUserName + topicNotify.content).indexOf(replyUserName),
                        replyUserName.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                } else {
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            mContext.resources.getColor(
                                R.color.common_999999
                            )
                        ),
                        (replyUserName + topicNotify.content).indexOf(replyUserName),
                        replyUserName.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                spannableString
            } else topicNotify.content


            val unread = itemView.findViewById<View>(R.id.view_topic_notify_unread_mark)
            // Only is_read == 0 shows the unread dot; any other value hides it.
            unread.visibility = if (topicNotify.is_read == 0) View.VISIBLE else View.GONE

            val contentView = itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_content)
            contentView.text = content


            val time = itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_time)
            time.text = topicNotify.time_text

            itemView.findViewById<ImageView>(R.id.iv_topic_notify_list_item_avatar)
                .setOnClickListener {
                    SchemeUtil.openWebViewOrScheme(mContext, topicNotify.personal_link, null)
                }

            val targetVideoMark =
                itemView.findViewById<ImageView>(R.id.iv_topic_notify_list_item_target_video_mark)
            // Reset on each bind so a reused holder does not keep the mark; only type 3 turns it
            // on again.
            targetVideoMark.visibility = View.GONE

            // Type 1 shows target_content as text. Any other type loads target_content as an
            // image, and type 3 also shows the video mark.
            if (topicNotify.target_info.target_type == 1) {
                itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_target_title).visibility =
                    View.VISIBLE
                itemView.findViewById<RoundImageView>(R.id.iv_topic_notify_list_item_target_img).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_target_title).text =
                    topicNotify.target_info.target_content
            } else {
                itemView.findViewById<TextView>(R.id.tv_topic_notify_list_item_target_title).visibility =
                    View.GONE
                itemView.findViewById<RoundImageView>(R.id.iv_topic_notify_list_item_target_img).visibility =
                    View.VISIBLE
                ImageUtil.showImageView(
                    mContext,
                    itemView.findViewById<RoundImageView>(R.id.iv_topic_notify_list_item_target_img),
                    topicNotify.target_info.target_content
                )

                if (topicNotify.target_info.target_type == 3) {
                    itemView.findViewById<ImageView>(R.id.iv_topic_notify_list_item_target_video_mark).visibility =
                        View.VISIBLE
                }
            }


            itemView.clickDelay {
                // With an empty link, a tap does nothing.
                if (topicNotify.target_info.target_link.isNotEmpty())
                SchemeUtil.openWebViewOrScheme(
                    mContext,
                    topicNotify.target_info.target_link,
                    null
                )
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClick(topicNotify: TopicNotify, view: View)
    }

}
