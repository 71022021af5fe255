/*
 * Forwards the photo picker's result to the chat activity, sending only the first selected photo's
 * path as an image message.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo

class ChatActivityPhotoCallback(val chatActivity: ChatActivity) : SelectCallback() {
    override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>, isOriginal: Boolean) {
        chatActivity.sendImageMessage(photos[0].path)
    }

}
