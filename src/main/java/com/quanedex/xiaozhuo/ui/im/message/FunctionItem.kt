/*
 * Immutable value holding three strings: function, image and type.
 */
package com.quanedex.xiaozhuo.ui.im.message

data class FunctionItem(
    val function: String,
    val image: String,
    val type: String
) {
}
