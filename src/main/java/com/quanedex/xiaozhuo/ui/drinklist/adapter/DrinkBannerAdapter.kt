/*
 * Binds FindHeadBannerItem entries to banner views. Each view loads its item's middle image and,
 * on a delayed click, opens the item's jump_url or sends a signed-out user to phone login. setData
 * supplies the list that getItemCount and onBindViewHolder read. Margins are recomputed on each
 * bind so the outer items get wider edges.
 */
package com.quanedex.xiaozhuo.ui.drinklist.adapter

import android.content.Context
import android.content.Intent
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
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.drinklist.FindHeadBannerItem
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

class DrinkBannerAdapter(var mCtx: Context) :
    RecyclerView.Adapter<DrinkBannerAdapter.MHolder>() {

    private var list: List<FindHeadBannerItem>? = null

    /**
     * Replaces the list that getItemCount and onBindViewHolder read; a null list gives a count of
     * 0.
     */
    fun setData(list: List<FindHeadBannerItem>?) {
        this.list = list;
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {
        // Item fields are read with safe calls, so a null content_info passes a null image source
        // to ImageUtil.
        ImageUtil.showImageView(mCtx, holder.imgbanner, list?.get(position)?.content_info?.image_middle)
        // The handler keeps the bind-time position but reads the list again when clicked, so it
        // acts on whatever list is held then.
        holder.itemView.clickDelay {
            // A null need_login opens jump_url directly, as does 0 or a signed-in user. Any other
            // value opens phone login instead. jump_url must be non-null when it is used.
            if (list?.get(position)?.need_login != null) {
                if (list?.get(position)?.need_login == 0 || XiaoZhuoApplication.account.isLogin) {
                    list?.get(position)?.jump_url?.let { SchemeUtil.openWebViewOrScheme(mCtx, it, null, 0) }
                } else {
                    val intent = Intent(mCtx, PhoneLoginActivity::class.java)
                    mCtx.startActivity(intent)
                }
            } else {
                list?.get(position)?.jump_url?.let { SchemeUtil.openWebViewOrScheme(mCtx, it, null, 0) }
            }
        }
        // 首项加左边距、末项加右边距，其余项每次都重新设置
        if (position == 0) {
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = DensityUtil.dip2px(mCtx, 18)
        } else {
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = DensityUtil.dip2px(mCtx, 0)
        }
        // With three items, position 0 gets 18dp left and 10dp right, 1 gets 0 and 10, and 2 gets
        // 0 and 18. A single item gets 18 on both sides.
        if (position == list!!.size - 1) {
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = DensityUtil.dip2px(mCtx, 18)
        } else {
            (holder.rlbanner.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = DensityUtil.dip2px(mCtx, 10)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder =
        MHolder(LayoutInflater.from(mCtx).inflate(
            R.layout.layout_drink_banner_item, parent, false))

    override fun getItemCount(): Int = list?.size ?: 0

    /**
     * Caches the banner image and its RelativeLayout container, whose margins onBindViewHolder
     * sets by position.
     */
    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgbanner: ImageView
        var rlbanner: RelativeLayout

        init {
            imgbanner = itemView.findViewById(R.id.img_drink_banner_item)
            rlbanner = itemView.findViewById(R.id.rl_drink_banner_item)
        }
    }
}
