/*
 * Paged user-search result; only the list is required, and the paging fields default to null.
 */
package com.quanedex.xiaozhuo.ui.search

data class SearchBean(
        var list: List<SearchItem>,
        var next: Int? = null,
        var p: Int? = null,
        var size: Int? = null,
        var total: Int? = null,
        var empty_info: EmptyInfo? = null
)
