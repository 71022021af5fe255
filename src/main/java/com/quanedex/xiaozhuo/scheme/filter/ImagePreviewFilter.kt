/*
 * Opens the full-screen image viewer on the original-size URLs from the images array, starting at
 * the position given by index. The call is ignored unless both keys are present and non-null.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.net.Uri

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.utils.widget.previewphoto.ImageWatcherActivity

import org.json.JSONObject

class ImagePreviewFilter : ISchemeFilter {

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            if (it.isNull(KEY) || it.isNull(KEY_INDEX)) return
            val jsonArray = it.getJSONArray(KEY)
            val index = it.getInt(KEY_INDEX)
            // One slot per array entry. Inside the loop, index is the array slot and shadows the
            // start position read above. Only image_original is used. For example, three entries
            // and index 1 open the viewer on the second image.
            val uris = arrayOfNulls<Uri>(jsonArray.length())
            (0 until jsonArray.length()).forEach { index ->
                uris[index] = Uri.parse(GsonUtils.fromJson(jsonArray.get(index).toString(), ImageInfoBean::class.java).image_original)
            }
            ImageWatcherActivity.open(context, uris, index)
        }
    }

    class ImageInfoBean(val image_middle: String,
                        val image_original: String)

    companion object {
        private const val KEY = "images"
        private const val KEY_INDEX = "index"
    }
}
