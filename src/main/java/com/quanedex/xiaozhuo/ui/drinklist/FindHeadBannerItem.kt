/*
 * Describes one head banner: its content and extra content images, title, jump type and URL, and
 * need_login value, all nullable.
 */
package com.quanedex.xiaozhuo.ui.drinklist

data class FindHeadBannerItem(
    var content_id: String? = null,
    var content_info: ContentInfo? = null,
    var ext_content_info: ContentInfo? = null,
    var content_type: Int? = null,
    var id: Int? = null,
    var jump_type: Int? = null,
    var jump_url: String? = null,
    var need_login: Int? = null,
    var title: String? = null
)
