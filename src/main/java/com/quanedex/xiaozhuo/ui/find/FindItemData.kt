/*
 * Wraps FindItem entries together with the counters p, next, size and total.
 */
package com.quanedex.xiaozhuo.ui.find

/**
 * Only list lacks a default and is non-null, so every construction must pass it.
 */
data class FindItemData(
        var list: List<FindItem>,
        var logo: String? = null,
        var next: Int? = null,
        var p: Int? = null,
        var photograph: Photograph? = null,
        var size: Int? = null,
        var slogan: String? = null,
        var time: String? = null,
        var title: String? = null,
        var total: Int? = null
)
