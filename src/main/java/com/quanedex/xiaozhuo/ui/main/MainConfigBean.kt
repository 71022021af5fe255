/*
 * Serializable envelope for the server config response: a Data payload, an error code and a
 * message.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

data class MainConfigBean(
    var data: Data? = null,
    var error_code: Int? = null,
    var message: String? = null
):Serializable
