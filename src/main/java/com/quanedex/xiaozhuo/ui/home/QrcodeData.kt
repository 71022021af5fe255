/*
 * Action type, link value, image address and message, each defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.home

data class QrcodeData(
    var action_type: Int? = null,
    var link_value: String? = null,
    var image_url: String? = null,
    var msg: String? = null
)
