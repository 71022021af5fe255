/*
 * Holds one page of chat messages read from JSON by Gson, together with the next and previous
 * cursor ids and an integer last-page flag.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.google.gson.annotations.SerializedName

data class MessageData(
    var count: Int? = null,
    @SerializedName("data") var list: List<MessageItem>,
    var is_last: Int,
    var next_id: String,
    var prev_id: String,
    var extra_tips: ExtraTips? = null
)
