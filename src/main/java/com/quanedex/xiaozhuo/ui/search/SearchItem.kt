/*
 * One user in the search results; every field is nullable and defaults to null.
 */
package com.quanedex.xiaozhuo.ui.search

data class SearchItem(
        var account_id: String? = null,
        var avatar: String? = null,
        var follow_status: String? = null,
        var is_me: Int? = null,
        var introduction: String? = null,
        var nick_name: String? = null  ,
        var personal_link: String? = null
)
