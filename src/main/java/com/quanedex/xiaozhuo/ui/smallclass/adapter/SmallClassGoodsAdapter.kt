/*
 * Shows ClassSeriesItem entries as image-only product rows that open each item's url when tapped.
 * setData keeps the list reference, which getItemCount and onBindViewHolder read later.
 * onCreateViewHolder inflates R.layout.layout_product_item_view, and MHolder holds its single
 * ImageView. onBindViewHolder loads image_info.image_url into that view through ImageUtil.
 */
package com.quanedex.xiaozhuo.ui.smallclass.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.smallclass.ClassSeriesItem

class SmallClassGoodsAdapter(var mCtx:Context ):RecyclerView.Adapter<SmallClassGoodsAdapter.MHolder>() {

    private var list:List<ClassSeriesItem>? = null

    fun setData(data:List<ClassSeriesItem>?){
        list = data
    }


    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // With a null or empty image_url the ImageView is cleared.
        if (!TextUtils.isEmpty(list?.get(position)?.image_info?.image_url)){
            ImageUtil.showImageView(mCtx,holder.img,list?.get(position)?.image_info?.image_url)
        } else {
            holder.img.setImageDrawable(null)
        }
        holder.itemView.clickDelay {
            // The click reads list again with the bound position, and that item's url must be
            // non-null for the !! to pass.
            SchemeUtil.openWebViewOrScheme(mCtx,list?.get(position)?.url!!,null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_product_item_view,parent,false))
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so nothing is bound until setData runs.
        return list?.size?:0
    }

    class MHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var img:ImageView

        init {
            img = itemView.findViewById(R.id.img_product_item)
        }
    }
}
