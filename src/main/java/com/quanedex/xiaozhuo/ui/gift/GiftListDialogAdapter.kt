/*
 * Shows a list of GiftItem coupons in a RecyclerView, inflating one item_gift row per entry. The
 * owner supplies the list through setData and may register a click listener. onBindViewHolder
 * passes each item and its index to the inner holder. The holder fills in the image, title,
 * description, formatted amount and button text. Taps on the send button go to the listener with
 * the gift and its position, and do nothing if no listener is set.
 */
package com.quanedex.xiaozhuo.ui.gift

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.RoundImageView
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerNeedPosition

class GiftListDialogAdapter(val mContext: Context) :
    RecyclerView.Adapter<GiftListDialogAdapter.GiftListDialogHolder>() {

    /**
     * Because this is lateinit, setData must run before getItemCount or any bind; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var gifts: List<GiftItem>

    private var onItemClickListenerNeedPosition: OnItemClickListenerNeedPosition<GiftItem>? =
        null

    fun setData(gifts: List<GiftItem>) {
        this.gifts = gifts
    }

    fun setOnItemClickListener(onItemClickListenerNeedPosition: OnItemClickListenerNeedPosition<GiftItem>) {
        this.onItemClickListenerNeedPosition = onItemClickListenerNeedPosition
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftListDialogHolder {
        return GiftListDialogHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_gift, parent, false)
        )
    }


    override fun getItemCount(): Int {
        return gifts.size
    }


    override fun onBindViewHolder(holder: GiftListDialogHolder, position: Int) {
        holder.onBind(gifts[position], position)
    }


    /**
     * An inner class so it can reach mContext and the adapter's listener.
     */
    inner class GiftListDialogHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(gift: GiftItem, position: Int) {
            ImageUtil.showImageView(
                mContext,
                itemView.findViewById<RoundImageView>(R.id.iv_item_gift_main),
                gift.coupon_image_info.image_middle
            )
            itemView.findViewById<TextView>(R.id.tv_item_gift_title).text = gift.coupon_name
            itemView.findViewById<TextView>(R.id.tv_item_gift_info).text = gift.coupon_desc
            // Fills coupon_amount into the R.string.amount format string.
            itemView.findViewById<TextView>(R.id.tv_item_gift_amount).text =
                String.format(mContext.getString(R.string.amount), gift.coupon_amount)
            itemView.findViewById<TextView>(R.id.tv_item_gift_send).text = gift.button_text
            // The position is captured at bind time, so the listener gets the index this row had
            // when it was last bound.
            itemView.findViewById<TextView>(R.id.tv_item_gift_send).clickDelay {
                onItemClickListenerNeedPosition?.onItemClick(gift, this, position)
            }

        }
    }

}
