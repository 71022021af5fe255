/*
 * Holds one response of unreceived gift messages: next and the gift list.
 */
package com.quanedex.xiaozhuo.ui.gift

data class MsgGiftData(
    val next: Int,
    val gift_list: MutableList<MsgGiftItemData>
)
