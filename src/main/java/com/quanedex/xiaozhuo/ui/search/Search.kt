/*
 * Holds one account's profile together with its recommended entries; recommend_list may be null,
 * and only follow_status can change in place.
 */
package com.quanedex.xiaozhuo.ui.search

data class Search(
    val account_id: String,
    val avatar: String,
    var follow_status: String,
    val introduction: String,
    val nick_name: String,
    val personal_link: String,
    val recommend_list: List<Recommend>?
)
