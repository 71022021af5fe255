/*
 * Mutable holder of an account's id, names, links, images and integer flags; every property is
 * nullable and defaults to null.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class AccountInfo(
    var account_id: String? = null,
    var avatar: String? = null,
    var follow_image: String? = null,
    var follow_status: Int? = null,
    var greet_image: String? = null,
    var greet_link: String? = null,
    var need_follow: Int? = null,
    var need_greet: Int? = null,
    var need_send_gift: Int? = null,
    var nick_name: String? = null,
    var personal_link: String? = null,
    var send_gift_image: String? = null,
    var un_follow_image: String? = null
)
