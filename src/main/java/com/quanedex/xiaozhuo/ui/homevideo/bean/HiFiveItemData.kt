/*
 * Entry type of HiFiveDialogBean's list, holding six nullable strings and two nullable image
 * objects, MiddleImage and ShakeImage, all null by default.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class HiFiveItemData(
    var account_id: String? = null,
    var button_text: String? = null,
    var avatar: String? = null,
    var middle_text_image: MiddleImage? = null,
    var nick_name: String? = null,
    var pop_type: String? = null,
    var send_message_link: String? = null,
    var shake_hands_image: ShakeImage? = null
)
