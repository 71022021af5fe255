/*
 * Groups a count, a status code, two images, five numbered messages and a button label, all
 * nullable and defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class ClickInBean (
    var clock_in_num: Int? = null,
    var is_success: Int?  = null,
    var image_last: String?  = null,
    var image_logo: String?  = null,
    var msg1: String?  = null,
    var msg2: String?  = null,
    var msg3: String?  = null,
    var msg4: String?  = null,
    var msg5: String?  = null,
    var button_text: String?  = null
)
