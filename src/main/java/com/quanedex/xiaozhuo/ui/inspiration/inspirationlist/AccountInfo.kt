/*
 * Immutable account record whose eight fields are all non-null, with need_greet, need_follow and
 * need_send_gift held as Int.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

data class AccountInfo(
    val account_id: String,
    val avatar: String,
    val nick_name: String,
    val personal_link: String,
    val need_greet: Int,
    val need_follow: Int,
    val need_send_gift: Int,
    val greet_link: String
)
