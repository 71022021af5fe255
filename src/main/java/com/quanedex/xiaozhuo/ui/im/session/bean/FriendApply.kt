/*
 * Friend-request summary record; every field except title is required and non-null.
 */
package com.quanedex.xiaozhuo.ui.im.session.bean

data class FriendApply(
    var icon_url: String,
    var not_read_count: Int,
    var time: String,
    var time_text: String,
    var title: String?
)
