/*
 * Serializable holder of two description strings, desc_important and desc_text.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

import java.io.Serializable

data class Description(
    val desc_important: String,
    val desc_text: String
): Serializable
