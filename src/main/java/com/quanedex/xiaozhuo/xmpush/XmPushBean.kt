/*
 * Holds a push message's id together with its url.
 */
package com.quanedex.xiaozhuo.xmpush

data class XmPushBean(val push_id: String, val url: String)
