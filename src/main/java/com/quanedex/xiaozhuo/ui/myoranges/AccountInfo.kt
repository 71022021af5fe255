/*
 * Holds an account's avatar and nick name, both nullable and null by default.
 */
package com.quanedex.xiaozhuo.ui.myoranges

data class AccountInfo(
    var avatar: String? = null,
    var nick_name: String? = null
)
