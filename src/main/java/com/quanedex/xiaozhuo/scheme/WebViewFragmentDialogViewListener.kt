/*
 * Fills the bottom picker dialog's layout when BottomDialog binds it. It sets the title and the
 * cancel entry, optionally adds a row of example thumbnails from BadImgData, and appends album and
 * camera entries. The three click listeners receive this instance and reach back through its
 * internal fragment and bottomDialog fields to start the picker and close the dialog. Every use of
 * fragment.activity throws NullPointerException when the fragment has no activity.
 */
package com.quanedex.xiaozhuo.scheme

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.vipenter.photo.BadImgData
import me.shaohui.bottomdialog.BottomDialog

class WebViewFragmentDialogViewListener(internal val fragment: WebViewFragment, internal val bottomDialog: BottomDialog, private val title: String, private val badImgData: BadImgData?) : BottomDialog.ViewListener {

    override fun bindView(v: View) {
        val container = v.findViewById<LinearLayout>(R.id.ll_bottom_dialog_container)
        val tvTitle = v.findViewById<TextView>(R.id.tv_bottom_dialog_title)
        val tvCancel = v.findViewById<TextView>(R.id.tv_bottom_dialog_cancel)
        tvCancel.setOnClickListener(WebViewFragmentDialogCancelListener(this))
        tvTitle.text = title
        tvCancel.text = "取消"
        // With example data present, the divider is hidden, the description is put on a second
        // line under the title, and a centred thumbnail row is added.
        if (badImgData != null) {
            val viewdiv = v.findViewById<View>(R.id.view_bottom_dialog_div)
            viewdiv.visibility = View.GONE
            tvTitle.text = title + "\n" + badImgData.desc
            val linearLayout = LinearLayout(fragment.activity ?: throw NullPointerException())
            val metrics = DisplayMetrics()
            (fragment.activity
                ?: throw NullPointerException()).windowManager.defaultDisplay.getRealMetrics(metrics)
            // getRealMetrics counts the full display, system bars included. For example, if dip2px
            // gives 210 for 70dp on a 1080-pixel-wide screen, each thumbnail is (1080 - 210) / 4 =
            // 217 pixels square.
            val width = metrics.widthPixels
            linearLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            (linearLayout.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER
            // Thumbnail side: a quarter of the screen width less 70dp
            val imgWidth: Int =
                (width - DensityUtil.dip2px(fragment.activity ?: throw NullPointerException(), 70)) / 4
            for (i in badImgData.list.indices) {
                val imgData = badImgData.list[i]
                val view = ImageView(fragment.activity ?: throw NullPointerException())
                view.layoutParams = LinearLayout.LayoutParams(imgWidth, imgWidth)
                // Every thumbnail except the last gets a 10dp right gap; the cast works because
                // LinearLayout.LayoutParams extends MarginLayoutParams.
                if (i != badImgData.list.size - 1) {
                    (view.layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                        DensityUtil.dip2px(fragment.activity ?: throw NullPointerException(), 10)
                }
                ImageUtil.showImageView(
                    fragment.activity ?: throw NullPointerException(), view, imgData.image_url
                )
                linearLayout.addView(view)
            }
            container.addView(linearLayout)
        }
        val tvCamera: TextView =
            (fragment.activity ?: throw NullPointerException()).layoutInflater.inflate(R.layout.bottom_dialog_common_item, null) as TextView
        tvCamera.setText("拍照")
        tvCamera.setOnClickListener(WebViewFragmentDialogCameraListener(this))
        val tvAlbum: TextView =
            (fragment.activity ?: throw NullPointerException()).layoutInflater.inflate(R.layout.bottom_dialog_common_item, null) as TextView
        tvAlbum.setText("相册")
        tvAlbum.setOnClickListener(WebViewFragmentDialogAlbumListener(this))
        // Album is added before camera, so it shows first, after any thumbnail row.
        container.addView(tvAlbum)
        container.addView(tvCamera)
    }
}
