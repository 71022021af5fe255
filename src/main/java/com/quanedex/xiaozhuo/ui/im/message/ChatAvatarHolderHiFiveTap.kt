/*
 * Same gate as the hi-five click: the hi-five listener runs only while message.ext.can_five_back
 * is true.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View

class ChatAvatarHolderHiFiveTap(private val holder: ChatAdapter.ChatAvatarHolder,private val message:Message): ((View) -> Unit){
    override fun invoke(it: View) {
        if(message.ext!!.can_five_back){
            holder.adapter.onHiFiveClickListener?.onClick(message,it)
        }
    }
}
