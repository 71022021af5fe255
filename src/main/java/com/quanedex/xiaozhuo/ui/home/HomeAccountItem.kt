/*
 * One account entry whose fields, including redirect_type and redirect_url, are nullable Strings.
 */
package com.quanedex.xiaozhuo.ui.home

data class HomeAccountItem(
    var account_id: String? = null,
    var avatar: String? = null,
    var redirect_type: String? = null,
    var nick_name: String? = null,
    var redirect_url: String? = null
)
