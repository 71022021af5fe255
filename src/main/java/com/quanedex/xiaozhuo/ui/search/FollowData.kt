/*
 * Holds a single nullable follow status string from a response.
 */
package com.quanedex.xiaozhuo.ui.search

data class FollowData(
    var follow_status: String? = null
)
