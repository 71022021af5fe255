/*
 * Pairs a Data payload with an error code and message, all nullable and null by default.
 */
package com.quanedex.xiaozhuo.ui.address.bean

data class CrerateAddressBean( var data: Data? = null,

                               var error_code: Int? = null,

                               var message: String? = null)
