/*
 * Mutable holder for one field's name, placeholder and value, each nullable and defaulting to
 * null.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

data class BaseInfoItem(
    var field: String? = null,
    var placeholder: String? = null,
    var value: String? = null
)
