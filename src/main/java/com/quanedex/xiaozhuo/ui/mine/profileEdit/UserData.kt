/*
 * All properties are nullable with null defaults, except to_member_status, an Int defaulting to 0.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class UserData(
    var avatar: String? = null,
    var nick_name: String? = null,
    var distance: String? = null,
    var work: String? = null,
    var personal_link: String? = null,
    var report_link: String? = null,
    var to_member_status: Int = 0
)
