/*
 * Wraps a nullable Data object with a nullable Int error_code and String message.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class HomeArticleBean(
    var data: Data? = null,
    var error_code: Int? = null,
    var message: String? = null
)
