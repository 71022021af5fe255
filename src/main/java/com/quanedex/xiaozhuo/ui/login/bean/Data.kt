/*
 * Holds a ttl and a mobile string, both nullable and defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.login.bean

data class Data (
    var ttl: String? = null,
	var mobile: String? = null
)
