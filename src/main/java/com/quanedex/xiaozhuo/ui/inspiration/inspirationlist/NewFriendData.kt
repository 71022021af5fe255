/*
 * Groups a titled list of NewFriendItem entries with a position.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

data class NewFriendData(
    val list: List<NewFriendItem>,
    val position: Int,
    val title: String
)
