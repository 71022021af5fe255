/*
 * Binds a list of ClassDetailItem entries to rows of R.layout.layout_small_detail_item in a
 * RecyclerView. setData stores the list reference, which getItemCount and onBindViewHolder read
 * later. onCreateViewHolder inflates a row, and MHolder looks up its four views once.
 * onBindViewHolder fills those views from the item at the position, sets the row's top spacing,
 * and makes a tap open the item's url through SchemeUtil.
 */
package com.quanedex.xiaozhuo.ui.smallclass.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.smallclass.ClassDetailItem

class SmallClassDetailAdapter(var mCtx:Context) : RecyclerView.Adapter<SmallClassDetailAdapter.MHolder>() {

    private var list:List<ClassDetailItem>? = null

    fun setData(data:List<ClassDetailItem>?){
        list = data
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // Both branches set the margin because recycled views keep their old params. Row 0 gets 0
        // and each later row gets 50dp, converted to pixels by DensityUtil.dip2px. The cast holds
        // because RecyclerView.LayoutParams extends MarginLayoutParams.
        if (position != 0){
            val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DensityUtil.dip2px(mCtx,50)
        } else {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }
        // A null or empty field clears its view so a recycled row shows nothing stale.
        if (!TextUtils.isEmpty(list?.get(position)?.class_title_text)){
            holder.content.text = list?.get(position)?.class_title_text
        } else {
            holder.content.text = ""
        }
        if (!TextUtils.isEmpty(list?.get(position)?.button_text)){
            holder.deatil.text = list?.get(position)?.button_text
        } else {
            holder.deatil.text = ""
        }
        if (!TextUtils.isEmpty(list?.get(position)?.start_time_text)){
            holder.data.text = list?.get(position)?.start_time_text
        } else {
            holder.data.text = ""
        }
        if (!TextUtils.isEmpty(list?.get(position)?.sub_image_info?.image_middle)){
            ImageUtil.showImageView(mCtx,holder.img,list?.get(position)?.sub_image_info?.image_middle)
        } else {
            holder.img.setImageDrawable(null)
        }
        // The handler reads list at click time with the bound position, and that item's url must
        // be non-null for the !! to pass.
        holder.itemView.clickDelay {
            SchemeUtil.openWebViewOrScheme(mCtx,
                list?.get(position)?.url!!,null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        // attachToRoot is false so RecyclerView adds the row itself, while passing parent still
        // gives the row RecyclerView layout params.
        return MHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_small_detail_item,parent,false))
    }

    override fun getItemCount(): Int {
        // A null list yields 0 rows, so no row is bound before setData supplies data.
        return list?.size?:0
    }

    /**
     * content shows class_title_text, data shows start_time_text, deatil shows button_text, and
     * img shows sub_image_info.image_middle.
     */
    class MHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var img:ImageView
        var content:TextView
        var data:TextView
        var deatil:TextView
        init {
            img = itemView.findViewById(R.id.img_small_detail_item)
            content = itemView.findViewById(R.id.tv_small_class_content_item)
            data = itemView.findViewById(R.id.tv_small_class_data_item)
            deatil = itemView.findViewById(R.id.tv_small_class_detail_tiem)
        }
    }
}
