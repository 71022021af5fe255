/*
 * Holds an access token and profile fields, all nullable and null by default, so any subset can be
 * set.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class UserInfo(
    var xz_access_token: String? = null, var nick_name: String? = null,
    var photograph: String? = null,
    var sex: Int? = null, var birthday: String? = null,
    var hometown: String? = null,
    var company: String? = null,
    var job: String? = null
)
