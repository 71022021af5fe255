/*
 * Wraps the tag pool response with its error code and message.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tag

data class TagBean(
    var data: TagData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
