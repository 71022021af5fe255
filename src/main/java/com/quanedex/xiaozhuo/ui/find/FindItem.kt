/*
 * Bundles an AccountInfo, a list of Item and like fields for one entry; every property may be
 * null.
 */
package com.quanedex.xiaozhuo.ui.find

data class FindItem(
        var account_info: AccountInfo? = null,
        var ctime: String? = null,
        var id: Int? = null,
        var item_list: List<Item>? = null,
        var like_image: String? = null,
        var like_status: Int? = null,
        var unlike_image: String? = null
)
