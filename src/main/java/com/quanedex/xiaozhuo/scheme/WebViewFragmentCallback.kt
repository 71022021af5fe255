/*
 * Receives the photo picker's result and hands only the first selected path to the fragment's
 * returnH5Img; an empty selection would throw IndexOutOfBoundsException.
 */
package com.quanedex.xiaozhuo.scheme

import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.util.ArrayList

class WebViewFragmentCallback(private val fragment: WebViewFragment) : SelectCallback() {
    override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>, isOriginal: Boolean) {
        fragment.returnH5Img(paths[0])
    }
}
