/*
 * Forwards a tap on a chat row's content to the adapter's message-click listener, passing the
 * message and its text view.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View

class ChatAvatarHolderContentClick(private val holder: ChatAdapter.ChatAvatarHolder, private val message:Message):View.OnClickListener{
    override fun onClick(it: View) {
        holder.adapter.onMessageClickListener?.onMessageClick(message, holder.mTvContent)
    }
}
