/*
 * Response wrapper for the profile request, plus constants marking media as image or video.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

const val image_type:Int = 1
const val video_type:Int = 2

data class ProfileBean(
    var data: ProfileData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
