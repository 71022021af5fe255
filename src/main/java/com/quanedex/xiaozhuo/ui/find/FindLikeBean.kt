/*
 * Pairs an optional FindLikeData with error_code and message fields.
 */
package com.quanedex.xiaozhuo.ui.find

data class FindLikeBean(
        var data: FindLikeData? = null,
        var error_code: Int? = null,
        var message: String? = null
)
