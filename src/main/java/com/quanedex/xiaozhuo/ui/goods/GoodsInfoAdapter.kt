/*
 * Shows GoodsImage entries in a RecyclerView, one sized ImageView per item. setData only swaps the
 * list without notifying the adapter, so a redraw depends on the caller.
 */
package com.quanedex.xiaozhuo.ui.goods

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R

class GoodsInfoAdapter (var mCtx: Context) : RecyclerView.Adapter<GoodsInfoAdapter.MHolder>(){
    /**
     * Stays null until setData is called, which getItemCount reports as zero items.
     */
    private var list: List<GoodsImage>? = null
    fun setData(data:List<GoodsImage>?){
        this.list=data

    }
    class MHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!){
        var img : ImageView = itemView!!.findViewById<View>(R.id.goods_info_item_img) as ImageView
    }
    override fun onBindViewHolder(holder: MHolder, position: Int) {
        ImageUtil.showImageView(mCtx, holder.img, list?.get(position)?.image_middle)
        // Requires image_width to be a numeric string; for example "900" becomes 300 dp, then
        // DensityUtil converts that to pixels.
        holder.img.layoutParams.width = DensityUtil.dip2px(mCtx, list?.get(position)?.image_width?.toInt()!!/3)
        // Height is scaled the same way as width, so the aspect ratio holds apart from integer
        // rounding.
        holder.img.layoutParams.height = DensityUtil.dip2px(mCtx, list?.get(position)?.image_height?.toInt()!!/3)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_goods_info_img, parent,false))
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }
}
