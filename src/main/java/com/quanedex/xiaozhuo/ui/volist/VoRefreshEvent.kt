/*
 * Event class carrying one optional Boolean flag, null by default.
 */
package com.quanedex.xiaozhuo.ui.volist

class VoRefreshEvent(val b: Boolean? = null)
