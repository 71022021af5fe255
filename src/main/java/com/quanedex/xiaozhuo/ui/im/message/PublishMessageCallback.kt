/*
 * Handles the server reply to sending one chat message, updating that Message in place and the
 * ChatViewModel's list and flags. Success copies the server id, time and participants and records
 * the receiver's membership status. A signature-validation error resets IMClock and resyncs it,
 * with PublishMessageOnNextCallBack handling the result. Any other reply marks the message failed.
 * Every onNext path then sorts the list, posts the publish flag, moves the fold message last and
 * asks the view to scroll.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ICallBack
import com.quanedex.xiaozhuo.ui.im.util.IMClock

class PublishMessageCallback(internal val viewModel: ChatViewModel, internal val message: Message, internal val autoRetry: Boolean) : ICallBack.CallBackImpl<SendMessageResponseBean>() {
    override fun onNext(data: SendMessageResponseBean?) {
        if (data != null && data.error_code == 0 && data.data != null) {
            val messageItem = data.data!!
            message.id = messageItem.msg_id
            message.status = Message.MessageStatus.SUCCESS
            message.time = messageItem.ctime
            message.timeText = messageItem.time_text
            message.chatFrom = messageItem.from_id
            message.chatTo = messageItem.to_id
            // The messages are reloaded only when the stored receiver status was not 1 and the
            // reply reports both sides as 1. The stored status is overwritten right after, so a
            // later reply with the same status skips this branch.
            if (viewModel.toVipStatus != 1) { // TO是非会员
                if (messageItem.to_member_status == 1) {
                    if (messageItem.from_member_status == 1) {
                        viewModel.requestMessagesForFirst()
                    }
                }
            }
            viewModel.toVipStatus = messageItem.to_member_status
            if (messageItem.to_member_status != 1) {
                viewModel.addLocalRemind(true, viewModel.toNotVipTips)
            }
            if (viewModel.toVipStatus != 1 && viewModel.tempMessage.isNotEmpty()) {
                viewModel.addLocalRemind(true, viewModel.toNotVipTips)
            }
        } else if (data != null && data.error_code == ChatViewModel.SIGN_VALIDATE_ERROR) {
            // The message status is left unchanged here. The clock is reset and resynced, and the
            // send is retried through PublishMessageOnNextCallBack.
            IMClock.reset()
            IMClock.syncTime(PublishMessageOnNextCallBack(this))
        } else {
            message.status = Message.MessageStatus.FAILD
            // At the greeting limit, a REMIND message with id "999", the server text and the
            // current time is appended instead of a toast. The listed codes get neither a toast
            // nor a remind.
            if (data != null && data.error_code == ChatViewModel.SEND_GREET_MESSAGE_LIMIT) {
                viewModel.messages.value!!.add(Message("999", data.message, System.currentTimeMillis(), Message.MessageType.REMIND.ordinal))
            } else if (data != null && !(data.error_code == 4190027 ||
                            (data.error_code == 4190037 || data.error_code == 4190038 || data.error_code == 4190028 || data.error_code == 4190030 || data.error_code == 4190032 || data.error_code == 4190034)
                            )) {
                viewModel.update(viewModel.mToastString, data.message)
            }
        }
        // Sorting happens after any remind is appended, so the comparator places the new entry
        // among the existing messages.
        viewModel.messages.value!!.sortWith(PublishMessageOnNextComparator())
        viewModel.isShowTime()
        viewModel.update(viewModel.mPublishFlag, true)
        // 折叠消息移到末尾
        val foldIndex = viewModel.messages.value!!.indexOfFirst { it.showType == Message.MessageType.FOLD.ordinal }
        if (foldIndex != -1) {
            val foldMessage = viewModel.messages.value!![foldIndex]
            viewModel.messages.value!!.removeAt(foldIndex)
            foldMessage.time = System.currentTimeMillis()
            viewModel.messages.value!!.add(foldMessage)
        }
        viewModel.update(viewModel.messages, viewModel.messages.value!!)
        viewModel.update(viewModel.mScrollFlag, true)
    }

    /**
     * On a transport failure the message is marked failed and the list is refreshed. Only error
     * text containing "java.net" shows the no-network toast.
     */
    override fun onError(e: String) {
        message.status = Message.MessageStatus.FAILD
        viewModel.update(viewModel.mPublishFlag, true)
        viewModel.update(viewModel.messages, viewModel.messages.value!!)
        if (e.contains("java.net")) {
            viewModel.update(viewModel.mToastString, "无网络连接")
        }
    }
}
