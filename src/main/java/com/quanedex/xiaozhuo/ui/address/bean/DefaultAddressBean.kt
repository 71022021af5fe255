/*
 * Response holder with nullable integer data, error code and message.
 */
package com.quanedex.xiaozhuo.ui.address.bean

data class DefaultAddressBean(var data: Int? = null, var error_code: Int? = null, var message: String? = null)
