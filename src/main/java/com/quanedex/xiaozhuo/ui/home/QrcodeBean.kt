/*
 * Wraps a QrcodeData payload with a nullable error code and message.
 */
package com.quanedex.xiaozhuo.ui.home

data class QrcodeBean(
    var data: QrcodeData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
