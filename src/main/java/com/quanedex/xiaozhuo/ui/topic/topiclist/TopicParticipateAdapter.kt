/*
 * Shows a list of topics in a RecyclerView, one row each with a title, a comment count and an
 * image, and opens a topic's URL when its row is tapped. setData must run before the RecyclerView
 * first asks for the item count, because the backing list has no value until then.
 */
package com.quanedex.xiaozhuo.ui.topic.topiclist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

class TopicParticipateAdapter(var context: Context) :
    androidx.recyclerview.widget.RecyclerView.Adapter<TopicParticipateAdapter.MHolder>() {
    /**
     * Reading this before setData throws UninitializedPropertyAccessException.
     */
    private lateinit var list: List<TopicParticipateItem>
    /**
     * Only swaps the list reference and does not notify the adapter, so the caller must refresh
     * the view.
     */
    fun setData(topicList: List<TopicParticipateItem>) {
        this.list = topicList
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        holder.topicTitle.text = list[position].topic_title
        // A null count is shown as 0, giving "0条评论".
        holder.topicComment.text = "${list[position].comment_count ?: 0}条评论"
        ImageUtil.showImageView(context, holder.topicImg, list[position].image_info?.image_middle)
        holder.itemView.clickDelay {
            val topic_url = list[position].topic_url
            // With no topic_url, the tap does nothing.
            if (topic_url != null) {
                SchemeUtil.openWebViewOrScheme(this.context, topic_url, null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(context).inflate(R.layout.topic_participate_item, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class MHolder(itemView: View?) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView!!) {
        var topicTitle: TextView = itemView!!.findViewById(R.id.tv_topic_participate_title) as TextView
        var topicComment: TextView = itemView!!.findViewById(R.id.tv_topic_participate_comment) as TextView
        var topicImg: ImageView = itemView!!.findViewById(R.id.img_topic_participate) as ImageView

    }

}
