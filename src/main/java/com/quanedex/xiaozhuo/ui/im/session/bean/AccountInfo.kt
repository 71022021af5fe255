/*
 * Mutable profile record for one account; every field is nullable and defaults to null.
 */
package com.quanedex.xiaozhuo.ui.im.session.bean

data class AccountInfo(
    var account_id: String? = null,
    var avatar: String? = null,
    var company: String? = null,
    var distance: String? = null,
    var job: String? = null,
    var nick_name: String? = null,
    var personal_link: String? = null
)
