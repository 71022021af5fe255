/*
 * Holds the roll-notice response: the RollNoticeItem list plus error code and message.
 */
package com.quanedex.xiaozhuo.ui.home

data class HomeRollNoticeBean(
        var data: MutableList<RollNoticeItem>,
        var error_code: Int? = null,
        var message: String? = null
)
