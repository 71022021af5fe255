/*
 * Groups page settings: account info, coin name, title, more entry and image info.
 */
package com.quanedex.xiaozhuo.ui.myoranges

data class Config(
    var account_info: AccountInfo? = null,
    var coin_name: String? = null,
    var page_title: String? = null,
    var more: More? = null,
    var orange_image_info: OrangeImageInfo? = null
)
