/*
 * Wraps a nullable data payload with an error code and message, all defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class MineBean(
        var data: Data? = null,
        var error_code: Int? = null,
        var message: String? = null
)
