/*
 * Shows a RecyclerView list of TopicItem rows, each with a title, a comment count and a hot badge,
 * and opens the topic's URL when a row is tapped. The caller must pass the list through setData
 * before the adapter is queried, because getItemCount and binding read mList directly.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

class TopicHomeAdapter(var context: Context) :
    RecyclerView.Adapter<TopicHomeAdapter.MHolder>() {
    /**
     * This has no default value, so reading it before setData throws; setData keeps the caller's
     * list itself.
     */
    private lateinit var mList: List<TopicItem>

    class MHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var topicTitle: TextView = itemView!!.findViewById(R.id.tv_topic_title)
        var topicComment: TextView = itemView!!.findViewById(R.id.tv_topic_item_comment)
        var topicHot: ImageView = itemView!!.findViewById(R.id.iv_topic_item_hot)
    }

    fun setData(topicList: List<TopicItem>) {
        mList = topicList
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        holder.topicTitle.text = mList[position].topic_title
        // A null comment_count is shown as "0 条评论".
        holder.topicComment.text = (mList[position].comment_count ?: 0).toString() + " 条评论"
        val isHot = mList[position].is_hot
        // Only an is_hot value of 1 shows the badge; null, 0 or any other value hides it.
        if (isHot == null || isHot != 1) {
            holder.topicHot.visibility = View.GONE
        } else {
            holder.topicHot.visibility = View.VISIBLE
        }
        with(holder.itemView) {
            clickDelay {
                val topic_url = mList[position].topic_url
                if (topic_url != null) {
                    SchemeUtil.openWebViewOrScheme(this@TopicHomeAdapter.context, topic_url, null)
                }
            }
            // The last row gets a 40dp bottom margin converted to pixels. Other rows reset the
            // margin to 0, because a recycled view may still carry the margin from when it held
            // the last row.
            if (position == mList.size - 1) {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = DensityUtil.dip2px(this@TopicHomeAdapter.context, 40)
            } else {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = 0
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(context).inflate(R.layout.topic_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mList.size
    }
}
