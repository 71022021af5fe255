/*
 * The init block builds the row in code: a 24dp square avatar loaded as a circle, then a
 * single-line TextView, 6dp from the avatar, that ends in an ellipsis when it is too long.
 */
package com.quanedex.xiaozhuo.ui.home

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil

/**
 * One row of the rolling comment notice: the commenter's round avatar, then "nick name: content"
 * on a single line.
 */
class HomeRollView(context: Context, item: CommentItem) : LinearLayout(context) {
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = DensityUtil.dip2px(context, 24)
        val avatar = ImageView(context)
        addView(avatar, LayoutParams(size, size))
        ImageUtil.showCircleImage(context, avatar, item.avatar)
        val text = TextView(context)
        text.setSingleLine()
        text.ellipsize = TextUtils.TruncateAt.END
        text.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0)
        // A null nick name or content shows as empty text, so the full-width colon separator
        // always appears.
        text.text = "${item.nick_name ?: ""}：${item.content ?: ""}"
        addView(text)
    }
}
