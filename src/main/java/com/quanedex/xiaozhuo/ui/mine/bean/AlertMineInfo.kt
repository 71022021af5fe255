/*
 * Pairs a message text with its button label; both may be null.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class AlertMineInfo(
        var text: String? = null,
        var button_text: String? = null
)
