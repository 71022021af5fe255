/*
 * Immutable pair of a type tag and its value, both kept as strings.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease

data class FeedItem (
    val item_type: String,
    val item_value: String
)
