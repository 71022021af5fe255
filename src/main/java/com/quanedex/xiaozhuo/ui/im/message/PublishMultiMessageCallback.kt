/*
 * Handles the reply to a multi-message send. Success copies the server id, time and participants
 * into the Message. A signature error resyncs IMClock and retries through
 * RetryPublishMultiMessageCallback. Other replies mark the message failed. There is no membership
 * or fold-message handling.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.im.util.IMClock

class PublishMultiMessageCallback(
    internal val viewModel: ChatViewModel,
    internal val message: Message,
    internal val autoRetry: Boolean
) : ICallBack.CallBackImpl<ResponseBean<MessageItem>>() {
    override fun onNext(data: ResponseBean<MessageItem>?) {
        if (data != null && data.error_code == 0 && data.data != null) {
            val messageItem = data.data!!
            message.id = messageItem.msg_id
            message.status = Message.MessageStatus.SUCCESS

            message.time = messageItem.ctime
            message.timeText = messageItem.time_text
            message.chatFrom = messageItem.from_id
            message.chatTo = messageItem.to_id
        } else if (data != null && data.error_code == ChatViewModel.SIGN_VALIDATE_ERROR) { //修改时间重试一次
            IMClock.reset()
            IMClock.syncTime(RetryPublishMultiMessageCallback(this))

        } else {
            message.status = Message.MessageStatus.FAILD
            if (data != null && data.error_code == ChatViewModel.SEND_GREET_MESSAGE_LIMIT) {
                viewModel.messages.value!!.add(Message("999", data.message, System.currentTimeMillis(), Message.MessageType.REMIND.ordinal))
            } else if (data != null) {
                viewModel.update(viewModel.mToastString, data.message)
            }
        }
        viewModel.messages.value!!.sortWith(PublishMultiMessageInternalComparator())
        viewModel.isShowTime()
        viewModel.update(viewModel.mPublishFlag, true)
        viewModel.update(viewModel.messages, viewModel.messages.value!!)
        viewModel.update(viewModel.mScrollFlag, true)
    }

    /**
     * Marks the message failed and refreshes the list. A toast appears only for errors containing
     * "java.net".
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
