/*
 * Holds a page of reminders with paging fields; list may be null, but empty_info must be supplied.
 */
package com.quanedex.xiaozhuo.ui.topicnotify

import com.quanedex.xiaozhuo.ui.visitor.EmptyInfo

data class TopicNotifyData(
    var empty_info: EmptyInfo,
    var list: MutableList<TopicNotify>?,
    var next: Int? = null,
    var p: Int? = null,
    var size: Int? = null,
    var total: Int? = null
)
