/*
 * Shows a list of products as image tiles in a RecyclerView, one inflated item view per product. A
 * caller hands the list in through setData, and each bind loads the product's image and sets a
 * delayed click handler. On click, a logged-in account opens the product link through SchemeUtil,
 * and anyone else is sent to phone login.
 */
package com.quanedex.xiaozhuo.ui.product

import android.content.Context
import android.content.Intent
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
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

/**
 * mCtx is used to inflate item layouts, load images and start activities.
 */
class ProductAdapter(var mCtx: Context) : RecyclerView.Adapter<ProductAdapter.MHolder>() {
    private var productList: List<Product>? = null

    /**
     * Only swaps the stored reference and sends no change notice, so the view shows new items only
     * once the adapter is told the data changed.
     */
    fun setData(data: List<Product>?) {
        productList = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
        val view = LayoutInflater.from(mCtx).inflate(R.layout.layout_product_item_view, parent, false)
        return MHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws when no list has been set, so setData with a non-null list must come before the
        // RecyclerView asks for a count.
        return productList?.size ?: throw NullPointerException()
    }

    override fun onBindViewHolder(holder: MHolder, position: Int) {

        val imgUrl = productList?.get(position)?.image?.image_url
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtil.showImageView(mCtx, holder.img, productList?.get(position)?.image?.image_url)
        } else {
            // Clears any picture left from a recycled holder, so an item without an address shows
            // nothing.
            holder.img.setImageDrawable(null)
        }
        val url = productList?.get(position)?.url
        // Items without a link get no click handler; any earlier one is removed.
        if (!TextUtils.isEmpty(url)) {

            // Logged-in users open the product link, others are sent to phone login
            holder.itemView.clickDelay {
                if (XiaoZhuoApplication.account?.isLogin() == true) {
                    SchemeUtil.openWebViewOrScheme(
                        mCtx,
                        productList?.get(position)?.url ?: throw NullPointerException(),
                        null
                    )
                } else {
                    mCtx.startActivity(Intent(mCtx, PhoneLoginActivity::class.java))
                }
            }
        } else {
            holder.itemView.setOnClickListener(null)
        }
    }

    class MHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.img_product_item)
    }

}
