/*
 * Response envelope. The activity treats error_code 0 as success and reads its content from data.
 */
package com.quanedex.xiaozhuo.ui.setting.about

data class AboutBean(
    var data: AboutData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
