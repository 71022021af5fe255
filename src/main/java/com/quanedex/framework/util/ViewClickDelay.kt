/*
 * Shared throttle state for clickDelay: last clicked view hash, its time, gap in ms.
 */
package com.quanedex.framework.util

object ViewClickDelay {

    var hash: Int = 0
    var lastClickTime: Long = 0L
    var SPACE_TIME = 500L
}
