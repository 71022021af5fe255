/*
 * The whole tab-list reply: the tab entries plus the server's error_code and message.
 */
package com.quanedex.xiaozhuo.ui.main

data class MainTabBean(
    var data: ArrayList<MainData>? = null,
    var error_code: Int? = null,
    var message: String? = null
)
