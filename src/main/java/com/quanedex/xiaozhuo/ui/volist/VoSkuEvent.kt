/*
 * Event class carrying an optional goods id, null when omitted.
 */
package com.quanedex.xiaozhuo.ui.volist

class VoSkuEvent(val goodsId: String? = null)
