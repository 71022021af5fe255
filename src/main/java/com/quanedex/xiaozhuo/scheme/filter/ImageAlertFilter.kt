/*
 * Turns the image_info value of a scheme call into an ImageInfoBean with Gson and shows it in a
 * non-forced ImageDialog of the given size. Clicking the image opens redirect_url and dismisses
 * the dialog, and the close button dismisses it. The dialog is kept in a field so both click
 * listeners can reach it. A missing or JSON-null image_info shows nothing.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.ui.dialog.ImageDialog

import org.json.JSONObject

class ImageAlertFilter : ISchemeFilter {

    /**
     * Assigned in process before show. The listeners read it at click time, when it holds the
     * dialog just built.
     */
    private lateinit var imageDialog: ImageDialog

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            if (it.isNull(KEY)) return
            val imageString = it.get(KEY).toString()
            val image = GsonUtils.fromJson(imageString, ImageInfoBean::class.java)
            imageDialog = ImageDialog.Builder(context)
                .setForce(false)
                .imgUrl(image.image_url)
                .setWidth(image.image_width)
                .setHeight(image.image_height)
                .imgBtn(View.OnClickListener {
                    // Without a non-empty redirect_url, clicking the image does nothing and the
                    // dialog stays open.
                    if (image.redirect_url != null && image.redirect_url.isNotEmpty()) {
                        SchemeUtil.openWebViewOrScheme(context, image.redirect_url, null)
                        imageDialog.dismiss()
                    }
                })
                .closeBtn(View.OnClickListener {
                    imageDialog.dismiss()
                })
                .build()
            imageDialog.show()
        }
    }

    class ImageInfoBean(val image_url: String,
                        val image_width: Int,
                        val image_height: Int,
                        val redirect_url: String?)

    companion object {
        private const val KEY = "image_info"
    }
}
