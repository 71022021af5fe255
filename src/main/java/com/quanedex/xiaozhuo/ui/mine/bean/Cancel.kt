/*
 * Holds a button label and confirmation text, both required and non-null.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class Cancel(
    val button: String,
    val confirm_text: String
)
