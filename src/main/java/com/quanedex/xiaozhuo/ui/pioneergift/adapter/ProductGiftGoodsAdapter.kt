/*
 * Shows a category's goods as images. Tapping an item that has a link opens it through SchemeUtil
 * when the account is logged in, and otherwise starts phone login. The optional itemWidth and
 * itemHeight are in dp and resize the image only when both are non-zero. With the default of 0 the
 * inflated layout's size is kept.
 */
package com.quanedex.xiaozhuo.ui.pioneergift.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.pioneergift.Category

class ProductGiftGoodsAdapter(var mCtx: Context, var itemWidth: Int = 0, var itemHeight: Int = 0) : RecyclerView.Adapter<ProductGiftGoodsAdapter.MHolder>() {



    private var list: List<Category>? = null

    fun setData(list: List<Category>?) {
        this.list = list
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {

        // Both sizes are needed. For example, a width of 100 with a height of 0 leaves the image
        // at its layout size.
        if (itemHeight != 0 && itemWidth != 0) {
            holder.img.layoutParams.width = DensityUtil.dip2px(mCtx, itemWidth)
            holder.img.layoutParams.height = DensityUtil.dip2px(mCtx, itemHeight)
        }

        val imgUrl = list?.get(position)?.image_info?.image_url

        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtil.showImageView(mCtx, holder.img, imgUrl)
        } else {
            // Clearing the drawable stops a recycled holder from showing the previous item's
            // picture.
            holder.img.setImageDrawable(null)
        }

        val schemeUrl = list?.get(position)?.url
        if (!TextUtils.isEmpty(schemeUrl)) {
            holder.itemView.clickDelay {
                // Login is checked at tap time rather than bind time, so a login that finishes
                // after binding is honoured.
                if (XiaoZhuoApplication.account?.isLogin() == true) {
                    // The URL is read again from the current list by the captured position when
                    // the tap happens, not taken from the value checked at bind time.
                    val url = list?.get(position)?.url!!
                    SchemeUtil.openWebViewOrScheme(mCtx, url, null)

                } else {
                    mCtx.startActivity(Intent(mCtx, PhoneLoginActivity::class.java))
                }
            }
        } else {
            // Items without a link are left with no click listener, so tapping them does nothing.
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        return MHolder(
            LayoutInflater.from(mCtx).inflate(R.layout.layout_product_item_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById<View>(R.id.img_product_item) as ImageView
    }


}
