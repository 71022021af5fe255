/*
 * Forwards a tap on a chat row's error indicator to the adapter's error listener.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View

import com.quanedex.xiaozhuo.R

class ChatAvatarHolderErrorClick(private val holder: ChatAdapter.ChatAvatarHolder,private val message:Message):View.OnClickListener{
    override fun onClick(it: View) {
        // The error view is looked up by id on each tap because the holder keeps no field for it.
        holder.adapter.onMessageErrorClickListener?.onMessageErrorClick(message, holder.itemView.findViewById(R.id.view_chat_item_error))
    }
}
