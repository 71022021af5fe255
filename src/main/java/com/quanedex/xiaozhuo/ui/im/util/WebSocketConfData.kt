/*
 * Response of the conf endpoint, whose ws fields carry polling and reconnect settings.
 */
package com.quanedex.xiaozhuo.ui.im.util

data class WebSocketConfData(
    val ws: WebSocketConfDataData
) {
    data class WebSocketConfDataData(
        // 轮询间隔时间
        val interval: Int,

        // 轮询最大次数
        val max_count: Int,

        // 断开连接重连间隔时间
        val reconnect_interval: Int,

        val timeout: Int
    )
}
