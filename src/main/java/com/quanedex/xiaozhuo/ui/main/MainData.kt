/*
 * One tab entry: redirect, icons, unread count and name, all nullable with null defaults, and
 * Serializable.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

data class MainData(
    var redirect_type: Int? = null,
    var redirect_url: String? = null,
    var select_icon_url: String? = null,
    var selected_icon_url: String? = null,
    var not_read_count: Int? = null,
    var tab_name: String? = null
) : Serializable {

}
