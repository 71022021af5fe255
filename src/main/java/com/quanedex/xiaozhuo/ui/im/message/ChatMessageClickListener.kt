/*
 * Sends a hi-five through the view model when a chat message is tapped, then redraws the whole
 * list.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.view.View

class ChatMessageClickListener(val chatActivity: ChatActivity) : ChatAdapter.OnClickListener {
    override fun onClick(message: Message, view: View) {
        chatActivity.mViewModel.sendHiFive(view, message) {
            chatActivity.mChatAdapter!!.notifyDataSetChanged()
        }
    }

}
