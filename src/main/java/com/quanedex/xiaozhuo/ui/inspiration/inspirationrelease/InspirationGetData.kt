/*
 * Bundles picture and video send labels, a notice image, a Block and several texts; only the last
 * five fields are reassignable.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease

import com.quanedex.xiaozhuo.ui.main.Block

data class InspirationGetData (
    val send_picture_image: String,
    val send_picture_text: String,
    val send_video_image: String,
    val send_video_text: String,
    var notice_image: ImageInfo,
    var desc: String,
    var first_block: Block,
    var title: String,
    var textarea_desc: String
)
