/*
 * Holds one banner entry as nullable, mutable fields that default to null; content_info and
 * ext_content_info share the ContentInfo type.
 */
package com.quanedex.xiaozhuo.ui.find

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
