/*
 * Event carrying a new message's account id, which stays null when built without arguments.
 */
package com.quanedex.xiaozhuo.utils.event

class NewMessageEvent() {
    var accountId: String? = null

    constructor(accountId: String):this(){
        this.accountId = accountId
    }
}
