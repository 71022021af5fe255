/*
 * Binds one row per Menu item into a horizontal list. Each image is sized from the window width,
 * and each spacer view is sized by whether its row is the last. MHolder looks up both views once
 * per inflated row.
 */
package com.quanedex.xiaozhuo.ui.home

import android.app.Activity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

class HomeMenuAdapter(mCtx: Activity, mList: List<Menu>) :
    RecyclerView.Adapter<HomeMenuAdapter.MHolder>() {
    private var context: Activity = mCtx
    private var list: List<Menu> = mList

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // Integer division truncates. If dip2px turns 76 into 228 on a 1080px-wide window, each
        // image is (1080 - 228) / 3 = 284px.
        val width =
            (context.window.decorView.width - DensityUtil.dip2px(context, 76)) / 3
        holder.imgHomeMenu.layoutParams.width = width
        // Only the last row gets the wider 23 spacer; every other row gets 15.
        if (position != list.size - 1) {
            holder.viewItem.layoutParams.width = DensityUtil.dip2px(context, 15)
        } else {
            holder.viewItem.layoutParams.width = DensityUtil.dip2px(context, 23)
        }
        holder.itemView.clickDelay {
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.home_adapter_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Both casts throw if home_adapter_item lacks either id.
     */
    class MHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imgHomeMenu: ImageView = view.findViewById<View>(R.id.img_home_menu) as ImageView
        var viewItem: View = view.findViewById<View>(R.id.view_home_menu_item) as View
    }

}
