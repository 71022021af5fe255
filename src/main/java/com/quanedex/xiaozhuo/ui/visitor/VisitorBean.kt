/*
 * Response envelope for getVisitor: nullable data plus error code and message.
 */
package com.quanedex.xiaozhuo.ui.visitor

data class VisitorBean(
    var data: VisitorData? = null,
    /**
     * 状态码
     */
    var error_code: Int? = null,
    /**
     * 错误信息描述
     */
    var message: String? = null
) {
}
