/*
 * Forwards a tap on a chat row's avatar to the adapter's avatar listener, passing the message and
 * the avatar view.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View

class ChatAvatarHolderAvatarClick(private val holder: ChatAdapter.ChatAvatarHolder,private val message:Message):View.OnClickListener{
    override fun onClick(it: View?) {
        holder.adapter.onItemAvatarClickListener?.onAvatarClick(message, holder.mIvAvatar)
    }
}
