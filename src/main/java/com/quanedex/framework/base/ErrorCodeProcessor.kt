package com.quanedex.framework.base

import org.json.JSONException

/**
 * 错误码处理
 */
fun interface ErrorCodeProcessor {
    /**
     * 错误处理
     */
    @Throws(JSONException::class)
    fun process(code: Int?, message: String?, data: Any?)
}
