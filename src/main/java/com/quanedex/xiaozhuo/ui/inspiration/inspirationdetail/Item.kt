/*
 * One entry of InspirationDetailData's item_list, holding image info, video info and an integer
 * item_type.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.ImageInfo
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.VideoInfo

data class Item(
    val image_info: ImageInfo,
    val item_type: Int,
    val video_info: VideoInfo
)
