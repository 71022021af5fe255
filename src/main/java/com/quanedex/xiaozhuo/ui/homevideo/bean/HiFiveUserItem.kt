/*
 * Entry type of HiFiveUserBean's list, holding five nullable strings and a nullable
 * ShakeHandsImage, all defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class HiFiveUserItem(
    var account_id: String? = null,
    var avatar: String? = null,
    var nick_name: String? = null,
    var pop_type: String? = null,
    var personal_link: String? = null,
    var hand_image: ShakeHandsImage? = null
)
