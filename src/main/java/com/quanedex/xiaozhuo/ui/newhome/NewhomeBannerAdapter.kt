/*
 * Shows banner items, loading each ImageInfo's image_url into an ImageView and opening its link
 * through SchemeUtil when tapped. The list passed to setData drives both getItemCount and binding.
 * MHolder records the margins the layout gave each inflated row, so onBindViewHolder can give only
 * the first and last rows a 15dp edge margin and restore the defaults on the others.
 */
package com.quanedex.xiaozhuo.ui.newhome

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.home.ImageInfo

class NewhomeBannerAdapter(var mCtx: Context)  : RecyclerView.Adapter<NewhomeBannerAdapter.MHolder> (){
    private var list: List<ImageInfo?>? =null

    /**
     * Only replaces the reference; nothing here notifies the RecyclerView, so new data shows once
     * the adapter is notified.
     */
    fun setData(data: List<ImageInfo?>?){
        list=data
    }


    override fun onBindViewHolder(holder: MHolder, position: Int) {
        ImageUtil.showImageView(mCtx,holder.imgbanner,list?.let {
            // getItemCount equals the list size, so position is always below it and the modulo
            // leaves it unchanged, e.g. size 3, position 2 gives 2.
            it[position%it.size]?.image_url
        })
        // Recycled holders keep earlier margins, so both branches set a value; with one item,
        // position 0 is also the last and gets 15dp on both sides.
        if (position == 0) {
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = DensityUtil.dip2px(mCtx, 15)
        } else {
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = holder.defaultLeftMargin
        }
        if (position == list!!.size - 1) {
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = DensityUtil.dip2px(mCtx, 15)
        } else {
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = holder.defaultRightMargin
        }

        // The link is read when the row is tapped, and a null or empty link does nothing.
        holder.itemView.clickDelay {
            if (!TextUtils.isEmpty(list?.let { it[position%it.size]?.link })) {
                SchemeUtil.openWebViewOrScheme(mCtx, list?.let { it[position%it.size]?.link }!!, null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_newhome_banner_item, parent, false))
    }

    override fun getItemCount(): Int {
        return list?.size?:0
    }

    class MHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var imgbanner: ImageView = itemView!!.findViewById<View>(R.id.img_newhome_banner_item) as ImageView
        var rlbanner: RelativeLayout = itemView!!.findViewById<View>(R.id.rl_newhome_banner_item) as RelativeLayout
        val defaultLeftMargin: Int = (rlbanner.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
        val defaultRightMargin: Int = (rlbanner.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
    }
}
