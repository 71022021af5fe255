/*
 * Opens a chat with the account in account_id, turning a missing id into 0.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity

import org.json.JSONObject

class SendMessageFilter : ISchemeFilter {

    companion object {
        private const val KEY = "account_id"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        val accountId = if (paramObj != null && !paramObj.isNull(KEY)) {
            // toString makes 123 and "123" both give 123L; text that isn't a number throws.
            paramObj[KEY].toString().toLong()
        } else {
            // Null params also land here, so a chat opens with account 0.
            0L
        }
        ChatActivity.open(context, accountId)
    }
}
