/*
 * Handles the chat send button. Blank input is rejected with a toast. For one fixed account id,
 * the send is deferred into the activity's func. Otherwise a logged-out user goes to phone login,
 * and a logged-in user's trimmed text is published as a TEXT_MINE message.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

class ChatSendClickListener(val chatActivity: ChatActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        // The text is trimmed before the check, so input made only of spaces counts as empty and
        // is cleared instead of sent.
        if (TextUtils.isEmpty(chatActivity.findViewById<EditText>(R.id.et_chat_input).text.trim())) {
            chatActivity.showToast("不能发送空白信息")
            chatActivity.findViewById<EditText>(R.id.et_chat_input).text.clear()
            return
        }
        // For this account, request the warning first and keep the send action in func
        if (chatActivity.mViewModel.accountId == "3333") {
            chatActivity.mViewModel.getMultiPublishWarning()
            chatActivity.func = {
                if (!XiaoZhuoApplication.getAccount().isLogin()) {
                    chatActivity.startActivity(
                        Intent(
                            chatActivity,
                            PhoneLoginActivity::class.java
                        )
                    )
                } else {
                    // The input is read when func runs, not when the button was pressed, so any
                    // edits made in between are what gets published.
                    chatActivity.mViewModel.publishMessage(
                        Message(
                            "0",
                            chatActivity.findViewById<EditText>(R.id.et_chat_input).text.toString().trim(),
                            XiaoZhuoApplication.getAccount().accountId,
                            "text",
                            Ext(""),
                            Message.MessageType.TEXT_MINE.ordinal
                        ),
                        true
                    )
                }
            }
            return
        }

        // The login check comes after the empty check, so a logged-out user with blank input only
        // sees the toast.
        if (!XiaoZhuoApplication.getAccount().isLogin()) {
            chatActivity.startActivity(Intent(chatActivity, PhoneLoginActivity::class.java))
            return
        }
        chatActivity.mViewModel.publishMessage(
            Message(
                "0",
                chatActivity.findViewById<EditText>(R.id.et_chat_input).text.toString().trim(),
                XiaoZhuoApplication.getAccount().accountId,
                "text",
                Ext(""),
                Message.MessageType.TEXT_MINE.ordinal
            ),
            true
        )
        // The field is cleared after publishMessage has been given the text, so the message
        // content is already captured.
        chatActivity.findViewById<EditText>(R.id.et_chat_input).text.clear()
    }

}
