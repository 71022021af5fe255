/*
 * Holds a tip as two required strings, content and mark.
 */
package com.quanedex.xiaozhuo.ui.search

data class Tips(
    val content: String,
    val mark: String
)
