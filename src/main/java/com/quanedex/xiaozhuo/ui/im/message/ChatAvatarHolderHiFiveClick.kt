/*
 * Function-typed click handler that calls the adapter's hi-five listener with the message and
 * tapped view, only while can_five_back is true.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View

class ChatAvatarHolderHiFiveClick(private val holder: ChatAdapter.ChatAvatarHolder,private val message:Message): ((View) -> Unit){
    override fun invoke(it: View) {
        if(message.ext!!.can_five_back){
            holder.adapter.onHiFiveClickListener?.onClick(message,it)
        }
    }
}
