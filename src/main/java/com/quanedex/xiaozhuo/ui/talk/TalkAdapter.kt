/*
 * Binds TalkItem entries into inflated talk_item_view rows for a RecyclerView, with header data
 * shown only in the first row. The caller supplies items through setData and header info through
 * setHeaderData. Both only store the reference, so rows pick up new values the next time they are
 * bound. Every row gets the same text in two title layouts and shows just one of them, chosen by
 * whether its first topic image has a middle-size URL. Taps on the row or its card open the topic
 * URL.
 */
package com.quanedex.xiaozhuo.ui.talk

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

class TalkAdapter(var mCtx: Context) : RecyclerView.Adapter<TalkAdapter.MHolder>() {

    /**
     * Source of the item count; null gives zero rows.
     */
    private var data: List<TalkItem>? = null

    /**
     * Read only when binding position 0.
     */
    private var topInfo: TopInfo? = null

    fun setData(list: List<TalkItem>?) {
        this.data = list
    }

    fun setHeaderData(top: TopInfo) {
        this.topInfo = top
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {

        // Keeps this holder out of RecyclerView's recycled view pool.
        holder.setIsRecyclable(false)

        // Header content goes only on the first row. The banner's width and height are dp values
        // converted to pixels. If banner_info is null, the logo's visibility is left as the layout
        // sets it.
        if (position == 0) {
            topInfo?.banner_info?.let {
                ImageUtil.showImageView(mCtx, holder.logo, it.image_url)
                holder.logo.layoutParams.width = DensityUtil.dip2px(mCtx,it.width!!)
                holder.logo.layoutParams.height = DensityUtil.dip2px(mCtx,it.height!!)
                holder.logo.visibility = View.VISIBLE
            }
            holder.topView.visibility = View.VISIBLE
        } else {
            holder.logo.visibility = View.GONE
            holder.topView.visibility = View.GONE
        }
        // Both title layouts receive identical text; only the visibility switch below decides
        // which one is shown.
        holder.title.text = data?.get(position)?.topic_discuss_title
        holder.content.text = data?.get(position)?.topic_title
        holder.author.text = data?.get(position)?.ctime

        holder.title1.text = data?.get(position)?.topic_discuss_title
        holder.content1.text = data?.get(position)?.topic_title
        holder.author1.text = data?.get(position)?.ctime

        // Non-null assertion on the image list size, so each item is expected to carry a
        // topic_image_list.
        val imgCount = data?.get(position)?.topic_image_list?.size!!
        // Example: an item whose single image has a null image_middle shows llTitle1, the same as
        // an item with an empty list.
        if (imgCount > 0) {
            if (data?.get(position)?.topic_image_list?.get(0)?.image_middle != null) {
                ImageUtil.showImageView(mCtx, holder.img, data?.get(position)?.topic_image_list?.get(0)?.image_middle)
                holder.llTitle.visibility = View.VISIBLE
                holder.llTitle1.visibility = View.GONE
            } else {
                holder.llTitle.visibility = View.GONE
                holder.llTitle1.visibility = View.VISIBLE
            }
        } else {
            holder.llTitle.visibility = View.GONE
            holder.llTitle1.visibility = View.VISIBLE
        }

        // The row and its card both open the same topic_url, using the position captured at bind
        // time.
        holder.itemView.clickDelay {
            SchemeUtil.openWebViewOrScheme(mCtx, data?.get(position)?.topic_url!!, null)
        }

        holder.cvTalk.clickDelay {
            SchemeUtil.openWebViewOrScheme(mCtx, data?.get(position)?.topic_url!!, null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.talk_item_view, parent, false))
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * Looks up view references once per inflated row; fields ending in 1 mirror the unsuffixed
     * text fields for the second layout.
     */
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cvTalk: CardView = itemView.findViewById<View>(R.id.cv_talk) as CardView
        var author: TextView = itemView.findViewById<View>(R.id.tv_talk_item_author) as TextView
        var content: TextView = itemView.findViewById<View>(R.id.tv_talk_item_content) as TextView
        var title: TextView = itemView.findViewById<View>(R.id.tv_talk_item_title) as TextView

        var author1: TextView = itemView.findViewById<View>(R.id.tv_talk_item_author1) as TextView
        var content1: TextView = itemView.findViewById<View>(R.id.tv_talk_item_content1) as TextView
        var title1: TextView = itemView.findViewById<View>(R.id.tv_talk_item_title1) as TextView
        var img: ImageView = itemView.findViewById<View>(R.id.img_talk_top) as ImageView
        var logo: ImageView = itemView.findViewById<View>(R.id.img_talk_logo) as ImageView
        var topView: View = itemView.findViewById<View>(R.id.talk_top_view) as View

        var llTitle: View = itemView.findViewById<View>(R.id.ll_talk_title) as View
        var llTitle1: View = itemView.findViewById<View>(R.id.ll_talk_title1) as View
    }

}
