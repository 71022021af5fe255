/*
 * Clickable link span for chat text: a click passes its url to SchemeUtil with the adapter's
 * context, and its color depends on the message's show type.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.R

class ChatAvatarHolderUrlSpan(private val holder: ChatAdapter.ChatAvatarHolder,private val url: String,private val message:Message) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        SchemeUtil.openWebViewOrScheme(
            holder.adapter.context,
            url,
            null
        )
    }

    /**
     * TEXT_MINE rows get white links and all others get main_color; showType is compared with the
     * enum ordinal. Without a super call, ClickableSpan's default link color and underline are not
     * applied.
     */
    override fun updateDrawState(ds: TextPaint) {
        if (message.showType == Message.MessageType.TEXT_MINE.ordinal)
            ds.color = holder.adapter.context.resources.getColor(R.color.white)
        else
            ds.color = holder.adapter.context.resources.getColor(R.color.main_color)
    }
}
