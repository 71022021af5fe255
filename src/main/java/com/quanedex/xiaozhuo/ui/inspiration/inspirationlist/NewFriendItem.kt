/*
 * Holds one account's profile fields as strings; only follow_status can be reassigned after
 * construction.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

data class NewFriendItem(
    val account_id: String,
    val avatar: String,
    var follow_status: String,
    val introduction: String,
    val nick_name: String,
    val personal_link: String
)
