/*
 * Holds one nullable value about the receiver's membership expiry.
 */
package com.quanedex.xiaozhuo.ui.im.message

class ExtraTips (var receiver_member_expired: String? = null)
