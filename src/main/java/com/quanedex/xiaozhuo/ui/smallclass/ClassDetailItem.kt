/*
 * One class detail row: button and title text, link, price, start time, image and remaining people
 * count.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class ClassDetailItem(
        val button_text: String,
        val url: String,
        val class_id: String,
        val class_price: String,
        val class_title_text: String,
        val sub_image_info: MainImageInfo,
        val remain_people_num: Int,
        val start_time_text: String
)
