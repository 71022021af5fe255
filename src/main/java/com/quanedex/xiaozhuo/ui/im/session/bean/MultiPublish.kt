/*
 * Icon, time and title text for an entry, each optional and null by default.
 */
package com.quanedex.xiaozhuo.ui.im.session.bean

data class MultiPublish(
    var icon_url: String? = null,
    var time: String? = null,
    var time_text: String? = null,
    var title: String? = null
)
