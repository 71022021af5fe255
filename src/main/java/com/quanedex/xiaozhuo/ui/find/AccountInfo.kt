/*
 * Holds an account's profile, distance and greeting fields, with an ImageInfo nested under
 * auth_info.
 */
package com.quanedex.xiaozhuo.ui.find

/**
 * Every field defaults to null, so building it with no arguments leaves all values unset.
 */
data class AccountInfo(
        var account_id: String? = null,
        var auth_info: ImageInfo? = null,
        var auth_tag: String? = null,
        var distance_num: String? = null,
        var distance_text: String? = null,
        var greet_image: String? = null,
        var greet_link: String? = null,
        var need_greet: Int? = null,
        var is_auth: Int? = null,
        var job: String? = null,
        var nick_name: String? = null,
        var pass_by_count: String? = null,
        var pass_by_text: String? = null,
        var personal_link: String? = null,
        var sex: Int? = null)
