/*
 * Reads camera options from the scheme parameters and fills defaults for any that are missing. It
 * hands them, with the handleFun callback name, to the hosting WebViewFragment's openCamera.
 * Nothing happens when handleFun is absent.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.scheme.WebViewFragment

import org.json.JSONObject

class OpenCameraFilter : ISchemeFilter {

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            if (it.isNull(FUNC)) return
            // The defaults are type 1, the fixed title, no crop and a 1:1 crop ratio. is_crop
            // counts as true only when it equals 1.
            val type = if (it.isNull(TYPE)) 1 else it.getInt(TYPE)
            val title = if (it.isNull(TITLE)) "上传照片" else it.getString(TITLE)
            val isCrop = if (it.isNull(IS_CROP)) false else it.getInt(IS_CROP) == 1 // 0 否 ;1 是
            val cropWidthRatio = if (it.isNull(CROP_WIDTH_RATIO)) 1 else it.getInt(CROP_WIDTH_RATIO)
            val cropHeightRatio = if (it.isNull(CROP_HEIGHT_RATIO)) 1 else it.getInt(CROP_HEIGHT_RATIO)
            // The fragment must be a non-null WebViewFragment, or this cast throws.
            val webFragment = fragment as WebViewFragment
            val func = it.getString(FUNC)
            webFragment.openCamera(func, type, title, isCrop, cropWidthRatio, cropHeightRatio)

        }
    }

    companion object {
        private const val FUNC = "handleFun"
        private const val TYPE = "type"
        private const val TITLE = "title"
        private const val IS_CROP = "is_crop"
        private const val CROP_WIDTH_RATIO = "crop_width_ratio"
        private const val CROP_HEIGHT_RATIO = "crop_height_ratio"
    }
}
