package com.quanedex.xiaozhuo.ui.im.message

/**
 * Send message response result
 *
 * @property data MessageItem
 * @property error_code Int
 * @property message String
 */
data class SendMessageResponseBean(
        var data: MessageItem? = null,
        var error_code: Int? = null,
        var message: String
)
