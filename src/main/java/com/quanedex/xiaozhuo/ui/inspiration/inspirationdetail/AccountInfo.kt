/*
 * Holds one account's profile strings and integer need flags, where only follow_status can change
 * after construction.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

/**
 * Equals and hashCode include the mutable follow_status, so changing it changes the object's hash.
 */
data class AccountInfo(
    val account_id: String,
    val avatar: String,
    val follow_image: String,
    var follow_status: String,
    val greet_image: String,
    val greet_link: String,
    val need_follow: Int,
    val need_greet: Int,
    val need_send_gift: Int,
    val nick_name: String,
    val personal_link: String,
    val send_gift_image: String,
    val un_follow_image: String
)
