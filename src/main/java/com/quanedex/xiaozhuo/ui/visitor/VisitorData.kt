/*
 * One visitor page with empty_info; paging counters p, size and total are nullable.
 */
package com.quanedex.xiaozhuo.ui.visitor

data class VisitorData(
    var empty_info: EmptyInfo,
    var list: List<Visitor>,
    /**
     * 当前页
     */
    var p: Int? = null,
    /**
     * 每页多少条
     */
    var size: Int? = null,
    var total: Int? = null
) {
}
