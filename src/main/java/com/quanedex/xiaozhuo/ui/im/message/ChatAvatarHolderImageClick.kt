/*
 * Function-typed tap handler for a picture message that passes the message, the holder's image
 * view and ext.image_path to onPictureClick.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View

class ChatAvatarHolderImageClick(private val holder: ChatAdapter.ChatAvatarHolder,private val message:Message): ((View) -> Unit){
    override fun invoke(it: View) {
        holder.adapter.onMessageClickListener?.onPictureClick(
            message,
            holder.mIvImage,
            message.ext!!.image_path!!
        )
    }
}
