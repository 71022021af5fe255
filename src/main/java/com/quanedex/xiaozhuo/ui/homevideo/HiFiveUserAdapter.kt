/*
 * Shows a horizontal row of users, each with a cover image and an avatar, and opens the user's
 * personal link when a row is tapped. setData supplies the list that onBindViewHolder indexes by
 * position, and MHolder looks up the three views once per inflated layout.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.content.Context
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
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveUserItem

class HiFiveUserAdapter(
        private var context: Context) : RecyclerView.Adapter<HiFiveUserAdapter.MHolder>() {
    /**
     * The list is held by reference, not copied. setData must run before getItemCount reads it.
     */
    private lateinit var data: MutableList<HiFiveUserItem>
    fun setData(d: MutableList<HiFiveUserItem>) {
        data = d
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        ImageUtil.showImageView(context, holder.img, data[position]?.hand_image?.image_original)
        ImageUtil.showImageView(context, holder.imgUser, data[position]?.avatar)
        // Positions that are multiples of 7 (0, 7, 14…) keep the inflated layout. Every other
        // position gets a fresh wrap-content LayoutParams with a 9dp left margin, so position 3 is
        // inset and position 7 is not.
        if (position % 7 == 0) {

        } else {
            var params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(DensityUtil.dip2px(context, 9), 0, 0, 0)
            holder.rl.layoutParams = params
        }
        // The click handler captures the position that was bound and reads personal_link from the
        // list when the tap happens.
        holder.itemView.clickDelay {
            SchemeUtil.openWebViewOrScheme(context, data[position]?.personal_link!!, null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(LayoutInflater.from(context).inflate(R.layout.layout_hi_five_user_item, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgUser:ImageView = itemView.findViewById<View>(R.id.img_hi_five_item_user) as ImageView
        var img:ImageView = itemView.findViewById<View>(R.id.img_hi_five_item) as ImageView
        var rl:RelativeLayout = itemView.findViewById<View>(R.id.rl_hi_five_item) as RelativeLayout

    }
}
