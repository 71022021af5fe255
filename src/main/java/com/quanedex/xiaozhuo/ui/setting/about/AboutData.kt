/*
 * Content for the about page. Every field is nullable, and the activity skips any field that is
 * null or empty.
 */
package com.quanedex.xiaozhuo.ui.setting.about

data class AboutData(
    var copyright: String? = null,
    var company: String? = null,
    var list: MutableList<AboutItem>? = null,
    var logo: Logo? = null,
    var sub_title: String? = null,
    var title: String? = null,
    var version: String? = null
)
