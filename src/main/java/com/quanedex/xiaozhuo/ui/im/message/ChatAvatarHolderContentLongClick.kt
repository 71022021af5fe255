/*
 * Long-press handler for a chat row's content that reports the message and text view to the
 * adapter.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View

class ChatAvatarHolderContentLongClick(private val holder: ChatAdapter.ChatAvatarHolder, private val message:Message):View.OnLongClickListener{
    override fun onLongClick(it: View?): Boolean {
        // Returns true only when a listener is set, so the press counts as handled; otherwise it
        // stays unconsumed.
        return if(holder.adapter.onMessageLongClickListener!=null) {
            holder.adapter.onMessageLongClickListener?.onMessageLongClick(message, holder.mTvContent)
            true
        }
        else {
            false
        }
    }
}
