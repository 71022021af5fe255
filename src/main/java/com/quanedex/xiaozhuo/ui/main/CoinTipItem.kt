/*
 * Describes one account entry with avatar, nickname, energy count and serial number; every field
 * defaults to null, so the class can be built with no arguments.
 */
package com.quanedex.xiaozhuo.ui.main

data class CoinTipItem(
    var account_id: String? = null,
    var avatar: String? = null,
    var energy_num: String? = null,
    var nick_name: String? = null,
    var personal_link: String? = null,
    var orange_image: String? = null,
    var serial_num: String? = null
)
