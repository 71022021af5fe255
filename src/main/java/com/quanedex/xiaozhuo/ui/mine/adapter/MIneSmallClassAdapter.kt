/*
 * Binds SmallClassOrderItem entries into rows that show an image, a start time and a title, and
 * opens each entry's jump_url on tap. setSmallClassData must supply the list before the
 * RecyclerView first asks for the item count. Each holder keeps its inflated layout's left margin,
 * so binding can give row 0 a 20dp margin and restore the original margin on every other row.
 */
package com.quanedex.xiaozhuo.ui.mine.adapter

import android.app.Activity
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
import com.quanedex.xiaozhuo.ui.mine.bean.SmallClassOrderItem

class MIneSmallClassAdapter(
        mCtx: Activity
) : RecyclerView.Adapter<MIneSmallClassAdapter.MHolder>() {

    private var context: Activity = mCtx

    /**
     * Because this is lateinit, reading it before setSmallClassData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var smallClassDate: List<SmallClassOrderItem>
    /**
     * Keeps the given list by reference and sends no change notification itself.
     */
    fun setSmallClassData(g: List<SmallClassOrderItem>) {
         smallClassDate = g
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        val params = holder.rl.layoutParams as ViewGroup.MarginLayoutParams
        if (position == 0) {
            // 第一条item 左侧margin设置为20
            // Only the first item gets this left margin, converted from 20dp to pixels for the
            // device density.
            params.leftMargin = DensityUtil.dip2px(context, 20)
        } else {
            // Holders are recycled, so a holder last bound at position 0 must get its original
            // margin back here.
            params.leftMargin = holder.defaultLeftMargin
        }
        ImageUtil.showImageView(context, holder.img,smallClassDate[position].sub_image_info?.image_middle)
        holder.data.text = smallClassDate[position].class_start_time
        holder.content.text = smallClassDate[position].class_title
        holder.itemView.clickDelay{
            // The click uses the position captured when this row was bound; a null jump_url makes
            // !! throw NullPointerException on tap.
            SchemeUtil.openWebViewOrScheme(context, smallClassDate[position].jump_url!!, null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(context).inflate(R.layout.layout_mine_small_class_item_view, parent, false))
    }

    override fun getItemCount(): Int {
        return smallClassDate.size
    }
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById<View>(R.id.img_small_class_mine_item) as ImageView
        var data: TextView = itemView.findViewById<View>(R.id.tv_small_class_data_mine_item) as TextView
        var content: TextView = itemView.findViewById<View>(R.id.tv_small_class_content_mine_item) as TextView
        var rl: RelativeLayout = itemView.findViewById<View>(R.id.rl_mine_small_class_item) as RelativeLayout
        /**
         * Read once from the freshly inflated layout, before any bind changes the margin.
         */
        val defaultLeftMargin: Int = (rl.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
    }


}
