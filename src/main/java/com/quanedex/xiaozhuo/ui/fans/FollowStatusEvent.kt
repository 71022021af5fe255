/*
 * Carries one account's follow status, posted on EventBus after a follow action.
 */
package com.quanedex.xiaozhuo.ui.fans

class FollowStatusEvent {
    var status: String = ""
    var accountId: String = ""
}
