/*
 * Renders a drink list response into the activity's views. The response data is stored on the
 * activity first. The top title, subtitle and image are then shown or hidden depending on whether
 * their text or URL is present, and the bottom image is loaded. Four garment bitmaps are fetched
 * asynchronously into activity fields, and only the selected women's and the plain men's bitmaps
 * also go straight into their image views.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListBean

class VODataObserver(private val activity: VOListActivity) : Observer<ResponseBean<DrinkListBean>> {
    override fun onChanged(t: ResponseBean<DrinkListBean>?) {
        // This is stored before any rendering, because the image steps below read activity.data
        // rather than t.
        activity.data = t!!.data
        //上部
        if (!TextUtils.isEmpty(t?.data?.top_info?.title)) {
            activity.findViewById<TextView>(R.id.tv_vo_list_title).text = t?.data?.top_info?.title
            activity.findViewById<TextView>(R.id.tv_vo_list_title).visibility = View.VISIBLE
        } else {
            activity.findViewById<TextView>(R.id.tv_vo_list_title).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(t?.data?.top_info?.desc)) {
            activity.findViewById<TextView>(R.id.tv_vo_list_subtitle).text = t?.data?.top_info?.desc
            activity.findViewById<TextView>(R.id.tv_vo_list_subtitle).visibility = View.VISIBLE
        } else {
            activity.findViewById<TextView>(R.id.tv_vo_list_subtitle).visibility = View.GONE
        }
        // The image is shown only when image_info exists and its URL is non-empty, and both
        // failing cases hide it with GONE.
        if (t?.data?.top_info?.image_info != null) {
            if (!TextUtils.isEmpty(t?.data?.top_info?.image_info?.image_url)) {
                ImageUtil.showImageView(activity, activity.findViewById<ImageView>(R.id.img_top_vo),
                    activity.data?.top_info?.image_info?.image_url
                )
                // Width and height are passed through DensityUtil.dip2px as floats before being
                // set on the layout params, and a null width or height throws at the !!.
                activity.findViewById<ImageView>(R.id.img_top_vo).layoutParams.width =
                    DensityUtil.dip2px(
                        activity,
                        activity.data?.top_info?.image_info?.width!!.toFloat()
                    )
                activity.findViewById<ImageView>(R.id.img_top_vo).layoutParams.height =
                    DensityUtil.dip2px(
                        activity,
                        activity.data?.top_info?.image_info?.height!!.toFloat()
                    )
                activity.findViewById<ImageView>(R.id.img_top_vo).visibility = View.VISIBLE
            } else {
                activity.findViewById<ImageView>(R.id.img_top_vo).visibility = View.GONE
            }
        } else {
            activity.findViewById<ImageView>(R.id.img_top_vo).visibility = View.GONE
        }

        //下部
        ImageUtil.showImageView(
            activity, activity.findViewById<ImageView>(R.id.img_bottom_vo),
            activity.data?.bottom_info?.image_info?.image_url
        )


        // Each callback fills its activity field only when its load finishes, and they may finish
        // in any order. Until then, the field keeps whatever value it held before.
        ImageUtil.getBitmap(activity, activity.data?.top_info?.woman_wear_info?.image_url) { it ->
            activity.womanBitmap = it
        }
        ImageUtil.getBitmap(
            activity,
            activity.data?.top_info?.woman_wear_selected_info?.image_url
        ) {
            // The image view shows the selected women's bitmap and the men's view shows the plain
            // one, which matches page 0 being the starting selection.
            activity.womanSelectBitmap = it
            activity.findViewById<ImageView>(R.id.img_women).setImageBitmap(it)
        }

        ImageUtil.getBitmap(activity, activity.data?.top_info?.man_wear_info?.image_url) { it ->
            activity.findViewById<ImageView>(R.id.img_men).setImageBitmap(it)
            activity.manBitmap = it
        }
        ImageUtil.getBitmap(
            activity,
            activity.data?.top_info?.man_wear_selected_info?.image_url
        ) {
            activity.manSelectBitmap = it
        }
    }
}
