/*
 * One gift message: its id, its type string and the attached GiftItemData.
 */
package com.quanedex.xiaozhuo.ui.gift

data class MsgGiftItemData(
    val msg_id: String,
    val type: String,
    val gift_info: GiftItemData
)
