/*
 * Groups three non-null strings, component_data, component_tree and router_id, with value-based
 * equality.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

data class GlsInfo(
    val component_data: String,
    val component_tree: String,
    val router_id: String
)
