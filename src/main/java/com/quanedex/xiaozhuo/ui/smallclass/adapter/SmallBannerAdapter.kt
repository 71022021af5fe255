/*
 * Shows a list of Class items as cards, each with an image and a status label that both open links
 * when tapped. setData only swaps the list reference, so the list is redrawn only once the caller
 * notifies the adapter. Each bind sets the card margins from scratch, because recycled holders
 * keep the margins of whatever position they showed last.
 */
package com.quanedex.xiaozhuo.ui.smallclass.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.smallclass.Class

class SmallBannerAdapter (var mCtx:Context): RecyclerView.Adapter<SmallBannerAdapter.MHolder>() {

    private var list:List<Class>?=null

    fun setData(data:List<Class>?){
        list = data
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        ImageUtil.showImageView(mCtx,holder.imgbanner, list?.get(position)?.main_image_info?.image_middle)
        (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = DensityUtil.dip2px(mCtx,10)

        // The first card gets an 18dp left margin, and every other card gets back the layout's own
        // margin saved in the holder. In a list of three, position 0 gets left 18dp and right
        // 10dp, while position 2 gets the default left margin and right 18dp. A single card gets
        // 18dp on both sides.
        if(position == 0){
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = DensityUtil.dip2px(mCtx,18)
        }else{
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = holder.defaultLeftMargin
        }
        // This overrides the 10dp right margin set above, but only for the last card.
        if(position == list!!.size-1){
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = DensityUtil.dip2px(mCtx,18)
        }

        // A show_status of 1 gives darker text, and any other value, including null, gives the
        // lighter colour.
        if(list?.get(position)?.show_status==1){
            holder.tvAppintment.setTextColor(mCtx.resources.getColor(R.color.common_333333))
        }else{
            holder.tvAppintment.setTextColor(mCtx.resources.getColor(R.color.common_999999))
        }
        // The card opens jump_url and the status label opens url. Both links are read from the
        // list when the view is tapped, not when it is bound.
        holder.itemView.clickDelay { mCtx?.let { it1 -> SchemeUtil.openWebViewOrScheme(it1, list?.get(position)?.jump_url!!, null, 0) } }
        holder.tvAppintment.clickDelay { mCtx?.let { it1 -> SchemeUtil.openWebViewOrScheme(it1, list?.get(position)?.url!!, null, 0) } }
        holder.tvAppintment.text=list?.get(position)?.show_status_desc
        holder.tvAppintment.visibility =View.VISIBLE

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_drink_banner_item,parent,false))
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

   class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgbanner : ImageView = itemView.findViewById(R.id.img_drink_banner_item)
        var tvAppintment : TextView = itemView.findViewById(R.id.tv_small_class_appointment_item)
        var rlbanner : RelativeLayout = itemView.findViewById(R.id.rl_drink_banner_item)
        /**
         * This is read once, when the holder is created from the inflated layout and before any
         * bind has changed the margin, so it keeps the layout's original value.
         */
        val defaultLeftMargin : Int = (rlbanner.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
    }
}
