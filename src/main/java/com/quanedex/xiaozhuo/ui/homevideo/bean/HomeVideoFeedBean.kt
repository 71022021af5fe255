/*
 * Wraps a feed response: a nullable data payload, error code and message.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class HomeVideoFeedBean(
    var data: HomeVideoFeedData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
