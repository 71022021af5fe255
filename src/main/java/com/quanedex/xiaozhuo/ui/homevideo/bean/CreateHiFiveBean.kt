/*
 * Holds a single nullable result string, null unless set.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class CreateHiFiveBean(
    var result: String? = null
)
