/*
 * Shows gift coupons in a RecyclerView, styles each row by the item's use_type, and opens a
 * GiftDialog with the coupon's image, name and description when a clickable row is tapped. The
 * list comes in through setGiftData and must be set before the RecyclerView queries the adapter,
 * because getItemCount reads the lateinit list and throws if it is unset. onBindViewHolder assigns
 * or clears the click listener on every bind.
 */
package com.quanedex.xiaozhuo.ui.mine.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.dialog.GiftDialog
import com.quanedex.xiaozhuo.ui.mine.bean.MineGiftItem

class MIneGiftAdapter(mCtx: Activity) : RecyclerView.Adapter<MIneGiftAdapter.MHolder>() {
    private val context = mCtx
    /**
     * setGiftData replaces this reference without calling any notify method.
     */
    private lateinit var giftDate: List<MineGiftItem>
    /**
     * Keeps only the dialog from the latest click; each tap builds a new one and overwrites it.
     */
    private lateinit var giftDialog: GiftDialog
    fun setGiftData(g: List<MineGiftItem>) {
        giftDate = g
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        ImageUtil.showImageView(context, holder.img, giftDate[position].coupon_image_info?.image_middle)
        // use_type 0 dims the image to 60% opacity and greys all four texts. Values 1 and 2 use
        // full opacity and darker text, and only 2 shows the tips label. A null or other value
        // leaves the styling as it was.
        if (giftDate[position].use_type != null && giftDate[position].use_type == 0) {
            holder.tips.visibility = View.GONE
            holder.img.alpha = 0.6f
            holder.name.setTextColor(context.resources.getColor(R.color.common_666666))
            holder.title1.setTextColor(context.resources.getColor(R.color.common_666666))
            holder.title2.setTextColor(context.resources.getColor(R.color.common_666666))
            holder.content.setTextColor(context.resources.getColor(R.color.common_666666))
        } else if (giftDate[position].use_type != null && giftDate[position].use_type == 1) {
            holder.img.alpha = 1f
            holder.tips.visibility = View.GONE
            holder.name.setTextColor(context.resources.getColor(R.color.common_333333))
            holder.title1.setTextColor(context.resources.getColor(R.color.common_333333))
            holder.title2.setTextColor(context.resources.getColor(R.color.common_333333))
            holder.content.setTextColor(context.resources.getColor(R.color.common_333333))
        } else if (giftDate[position].use_type != null && giftDate[position].use_type == 2) {
            holder.img.alpha = 1f
            holder.tips.visibility = View.VISIBLE
            holder.name.setTextColor(context.resources.getColor(R.color.common_333333))
            holder.title1.setTextColor(context.resources.getColor(R.color.common_333333))
            holder.title2.setTextColor(context.resources.getColor(R.color.common_333333))
            holder.content.setTextColor(context.resources.getColor(R.color.common_333333))
        }
        // coupon_name must be non-null here, or binding throws a NullPointerException.
        holder.name.text = giftDate[position].coupon_name!!
        // BufferType.SPANNABLE lets spans be applied to the sender text after it is set.
        holder.title1.setText(giftDate[position].sender, TextView.BufferType.SPANNABLE)
        holder.title2.text = giftDate[position].send_text
        holder.content.text = giftDate[position].expire_text

        // use_type 为 0 时不响应点击，否则点击弹出礼品详情弹窗
        if (giftDate[position].use_type != 0) {
            // A null use_type passes the check above, so such rows are clickable too. The dialog's
            // image, name and description are all asserted non-null, so a missing one throws only
            // when the row is tapped.
            holder.itemView.clickDelay {
                giftDialog = GiftDialog.Builder(context)
                    .setData(
                        giftDate[position].coupon_image_info?.image_middle!!,
                        giftDate[position].coupon_name!!,
                        giftDate[position].coupon_desc!!
                    ).build()
                giftDialog.show()

            }
        } else {
            // Clears any listener a recycled holder kept from an earlier clickable row, so rows
            // with use_type 0 stay unresponsive.
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(context).inflate(
                R.layout.layout_mine_gift_item_view,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return giftDate.size
    }

    /**
     * Looks up the six child views once per inflated row, so binding does no findViewById calls.
     */
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.img_mine_gift_item)
        var tips: TextView = itemView.findViewById(R.id.tv_gift_tips)
        var content: TextView = itemView.findViewById(R.id.tv_conten_mine_gift_item)
        var title1: TextView = itemView.findViewById(R.id.tv_title_mine_gift_item1)
        var title2: TextView = itemView.findViewById(R.id.tv_title_mine_gift_item2)
        var name: TextView = itemView.findViewById(R.id.tv_title_mine_gift_name)
    }
}
