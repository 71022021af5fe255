/*
 * Response envelope: optional payload T, two integer codes and a message.
 */
package com.quanedex.framework.data.model

data class ResponseBean<T>(
    var data: T? = null ,
    val error_code: Int,
    val code: Int,
    val message: String)
