/*
 * Carries one page of message items, with optional paging counts and a required next cursor.
 */
package com.quanedex.xiaozhuo.ui.im.message

data class RequestMultiMessageData(
    var list: List<MessageItem>,

    var p: Int? = null,
    var size: Int? = null,
    var total: Int? = null,
    // 消息排序标记，本次请求得到的最小id
    var next: Int
)
