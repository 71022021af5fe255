/*
 * Holds the text and image URL shown for an empty result.
 */
package com.quanedex.xiaozhuo.ui.search

class EmptyInfo(
    val empty_text: String,
    val image_url: String
)
