/*
 * Holds a required list of gift items plus nullable expiry text and integer fields, each of which
 * defaults to null when omitted.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class MineGiftBean(
        var coming_expire_text: String? = null,
        var is_exist_coming_expire: Int? = null,
        var list: List<MineGiftItem>,
        var next: Int? = null,
        var p: Int? = null,
        var size: Int? = null,
        var total: Int? = null
)
