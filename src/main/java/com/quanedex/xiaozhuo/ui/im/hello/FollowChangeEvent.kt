/*
 * Holds two read-only nullable strings, status and accountId, each null when omitted.
 */
package com.quanedex.xiaozhuo.ui.im.hello

class FollowChangeEvent(
        val status: String? = null,
        val accountId: String? = null
)
