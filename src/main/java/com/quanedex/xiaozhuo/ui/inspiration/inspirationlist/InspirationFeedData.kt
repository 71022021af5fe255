/*
 * Holds a list of InspirationFeedItem entries alongside integer counters, a time string and a
 * nullable text field.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

data class InspirationFeedData(
    val list: List<InspirationFeedItem>,
    val next: Int,
    val p: Int,
    val size: Int,
    val time: String,
    val total: Int,
    val no_inspiration_text: String?
)
