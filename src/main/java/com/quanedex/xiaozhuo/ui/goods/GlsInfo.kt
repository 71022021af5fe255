/*
 * Groups three strings: component data, component tree and router id.
 */
package com.quanedex.xiaozhuo.ui.goods

data class GlsInfo(
    val component_data: String,
    val component_tree: String,
    val router_id: String
)
