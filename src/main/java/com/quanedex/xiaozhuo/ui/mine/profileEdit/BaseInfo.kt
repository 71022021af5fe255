/*
 * Entry keyed by field; every other property is nullable and defaults to null.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class BaseInfo(
    var field: String,
    var placeholder: String? = null,
    var switch: Int? = null,
    var title: String? = null,
    var value: String? = null
)
