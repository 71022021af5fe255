/*
 * Groups pop_title, pop_desc, button_text and a mutable CoinTipItem list; every field defaults to
 * null.
 */
package com.quanedex.xiaozhuo.ui.main

data class NewUserDialogBean(
        var button_text: String? = null,
        var list: MutableList<CoinTipItem>? = null,
        var pop_desc: String? = null,
        var pop_title: String? = null
)
