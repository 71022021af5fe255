/*
 * Holds a card's text, description, background and link, each nullable and defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class JoinCardInfo (
        var card_text: String? = null,
        var card_desc: String? = null,
        var card_background: String? = null,
        var card_link: String? = null
)
