/*
 * Writes each small-class page response into SmallClassActivity's views: the share button, the
 * bottom image, three text rows and the top image. Each view is looked up by id on every call, so
 * the activity's layout must already be set. Text rows and the top image are hidden when their
 * data is empty. Finally, the series list and class list go to the activity's two adapter setters.
 */
package com.quanedex.xiaozhuo.ui.smallclass

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

internal class InitPageObserver<T>(private val activity: SmallClassActivity) : Observer<ResponseBean<ClassListBean>> {
    /**
     * This runs on every response. The text rows and the top image are recomputed each time, but
     * the share view is only touched when a share URL exists.
     */
    override fun onChanged(bean: ResponseBean<ClassListBean>) {
        //分享
        if(bean.data?.share_info?.share_url != null){
            activity.shareView.visibility = View.VISIBLE
            // The click handler builds a ShareModel from share_info when the user taps. It opens
            // the share sheet limited to the two WX targets.
            activity.shareView.clickDelay {
                val shareModel = ShareModel(bean.data?.share_info)
                ActivityShareView.open(activity,shareModel, intArrayOf(ActivityShareView.WX_FRIEND, ActivityShareView.WX_CIRCLE))
            }
        }
        ImageUtil.showImageView(activity, activity.findViewById<ImageView>(R.id.img_bottom_class), bean.data?.bottom_info?.image_info?.image_url)
        // A row shows only for non-empty text. Null and empty text both set it to GONE, so it
        // takes no space. The two rows below follow the same rule.
        if (!TextUtils.isEmpty(bean.data?.small_class_title)) {
            activity.findViewById<TextView>(R.id.tv_class_list_title).text = bean.data?.small_class_title
            activity.findViewById<TextView>(R.id.tv_class_list_title).visibility = View.VISIBLE
        } else {
            activity.findViewById<TextView>(R.id.tv_class_list_title).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(bean.data?.small_class_desc)) {
            activity.findViewById<TextView>(R.id.tv_class_list_subtitle).text = bean.data?.small_class_desc
            activity.findViewById<TextView>(R.id.tv_class_list_subtitle).visibility = View.VISIBLE
        } else {
            activity.findViewById<TextView>(R.id.tv_class_list_subtitle).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(bean.data?.top_title)) {
            activity.findViewById<TextView>(R.id.tv_small_class_title).text = bean.data?.top_title
            activity.findViewById<TextView>(R.id.tv_small_class_title).visibility = View.VISIBLE
        } else {
            activity.findViewById<TextView>(R.id.tv_small_class_title).visibility = View.GONE
        }
        // Missing image info hides the top image, and so does info with an empty URL.
        if (bean.data?.small_class_image_info == null) {
            activity.findViewById<ImageView>(R.id.img_top_small_class).visibility = View.GONE
        } else if (!TextUtils.isEmpty(bean.data?.small_class_image_info?.image_url)) {
            ImageUtil.showImageView(activity, activity.findViewById<ImageView>(R.id.img_top_small_class), bean.data?.small_class_image_info?.image_url)
            // The width and height come from the data and pass through DensityUtil.dip2px before
            // they are set on the view.
            activity.findViewById<ImageView>(R.id.img_top_small_class).layoutParams.width = DensityUtil.dip2px(activity, bean.data?.small_class_image_info?.width!!)
            activity.findViewById<ImageView>(R.id.img_top_small_class).layoutParams.height = DensityUtil.dip2px(activity, bean.data?.small_class_image_info?.height!!)
            activity.findViewById<ImageView>(R.id.img_top_small_class).visibility = View.VISIBLE
        } else {
            activity.findViewById<ImageView>(R.id.img_top_small_class).visibility = View.GONE
        }
        // The series list goes to the main adapter, and the class list with its offset goes to the
        // banner.
        activity.setAdapter(bean.data?.class_series_list)
        activity.setBannerAdapter(bean.data?.class_list, bean.data?.offset!!)
    }
}
