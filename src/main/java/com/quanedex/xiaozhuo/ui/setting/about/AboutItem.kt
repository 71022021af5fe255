/*
 * One row of the about list: text is shown, and a tap opens redirect_url when it is non-empty.
 */
package com.quanedex.xiaozhuo.ui.setting.about

data class AboutItem(
    var redirect_url: String? = null,
    var text: String? = null
)
