/*
 * One friend list entry: account_id and personal_link are required, while the other profile fields
 * may be null.
 */
package com.quanedex.xiaozhuo.ui.friend.friendlist

data class Friend(
    var account_id: Long,
    var avatar_path: String? = null,
    var company: String? = null,
    var job: String? = null,
    var nick_name: String? = null,
    var position: String? = null,
    var personal_link:String
)
