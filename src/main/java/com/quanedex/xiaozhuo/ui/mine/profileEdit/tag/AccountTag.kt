/*
 * A tag linked to an account, with its creation time.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tag

data class AccountTag(
    var account_id: Long,
    var ctime: String,
    var tag_id: Int,
    var tag_name: String
)
