/*
 * Nullable response wrapper holding follow data, error code and message.
 */
package com.quanedex.xiaozhuo.ui.search

data class FollowBean(
    var data: FollowData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
