/*
 * Describes one class entry: id, links, jump type, price, main image, remaining people and display
 * status.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class Class(
        val class_id: String,
        val url: String,
        val jump_url: String,
        val jump_type: Int,
        val class_price: String,
        val main_image_info: MainImageInfo,
        val remain_people_num: Int,
        val show_status: Int,
        val show_status_desc: String
)
