/*
 * Holds one server reply: a message payload, plus an optional error code and text.
 */
package com.quanedex.xiaozhuo.ui.im.message

data class RequestMessageBean(
    var data: MessageData,
    var error_code: Int? = null,
    var message: String? = null
)
