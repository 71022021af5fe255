/*
 * Holds optional desc and nick_name text, each null unless set.
 */
package com.quanedex.xiaozhuo.ui.home

data class Account(
    var desc: String? = null,
    var nick_name: String? = null
)
